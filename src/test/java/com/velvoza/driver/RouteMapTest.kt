/*
 * Exercises RouteMapActivity for a signed-in driver: route texts, pass-by stops, the stop panel,
 * drawn legs and station markers with a zoom-dependent count, the navigation and battery-whitelist
 * dialogs, the back button, location broadcasts that move the bus and report service status, and a
 * failed detail lookup. The helpers open the activity and hand back its AMap, build GPS fixes at
 * one fixed point that differ only in time and error code, and send them as the package-limited
 * location_in_background broadcast.
 */
package com.velvoza.driver

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.velvoza.driver.feature.busline.RouteMapActivity
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class RouteMapTest : AppTest() {

    /**
     * Passes the id as the serviceNumberId extra and pairs the started activity with the AMap of
     * its map_view, so tests can poll its polylines and markers.
     */
    private fun open(serviceNumberId: String): Pair<RouteMapActivity, AMap> {
        val intent = Intent(DriverApplication.context(), RouteMapActivity::class.java).putExtra("serviceNumberId", serviceNumberId)
        val activity = start(RouteMapActivity::class.java, intent).get()
        return activity to activity.findViewById<MapView>(R.id.map_view).map
    }

    /**
     * errorCode defaults to 0; the second test passes 12 to reach the location error toast.
     */
    private fun fix(time: Long, errorCode: Int = 0) = AMapLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 22.5440; longitude = 113.9420; this.time = time
    }).apply { setErrorCode(errorCode) }

    private fun broadcast(activity: RouteMapActivity, location: AMapLocation) {
        activity.sendBroadcast(Intent("location_in_background").setPackage(activity.packageName).putExtra("AMapLocation", location))
        waitFor { true }
    }

    @Test
    fun routeDetailsStopsAndDriveRouteWithStationMarkers() {
        signIn()
        val (activity, map) = open("S1")
        // Both legs of S1 must be drawn before the texts and marker counts below are checked.
        waitFor("both legs drawn") { map.polylines.size == 2 }
        assertEquals("粤B12345 | 科技园—梅林环线 | 张师傅 | 07:30 | 科技园南 | 08:42 | 梅林",
            listOf(R.id.tv_route_map_bus_number, R.id.tv_route_map_name, R.id.tv_route_map_driver_name, R.id.tv_route_map_first_station_time,
                R.id.tv_route_map_first_station_name, R.id.tv_route_map_last_station_time, R.id.tv_route_map_last_station_name)
                .joinToString(" | ") { activity.findViewById<TextView>(it).text })
        val stops = activity.findViewById<LinearLayout>(R.id.ll_route_map_passby_ponits)
        assertEquals(17, stops.childCount)
        // texts gives a row's time before its name, so reversing reads name then time; rows 0 and
        // 16 are the first and last of the 17.
        assertEquals("深大北门 07:34", texts(stops.getChildAt(0)).reversed().joinToString(" "))
        assertEquals("民治 08:38", texts(stops.getChildAt(16)).reversed().joinToString(" "))

        val panel = activity.findViewById<ExpandableLayout>(R.id.expandable_layout_route_map)
        activity.findViewById<View>(R.id.ll_route_map_station_info).performClick()
        assertTrue(panel.isExpanded)
        activity.findViewById<View>(R.id.ll_route_map_station_info).performClick()
        assertEquals(View.GONE, panel.visibility)

        // legs 0..16 and 16..18 share station 16, each step a straight pair of points; the two
        // stations of type 2 get no marker
        assertEquals(16 * 2 + 2 * 2, map.polylines.sumOf { it.points.size })
        // Only station markers carry an attached object, which separates them from the other
        // markers.
        val stationMarkers = { map.mapScreenMarkers.filter { it.getObject() != null } }
        assertEquals(18, stationMarkers().size)
        // At the default zoom 36 markers show, twice the 18 stations; zoom 12 leaves 18 and zoom
        // 15 brings all 36 back.
        assertEquals(36, map.mapScreenMarkers.size)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(22.6, 113.9), 12f))
        assertEquals(18, map.mapScreenMarkers.size)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(22.6, 113.9), 15f))
        assertEquals(36, map.mapScreenMarkers.size)

        // This marker's info window names the same station as stop row 0; its navigate button
        // offers a dialog whose positive button opens a market details intent.
        val station = stationMarkers()[1]
        val window = map.infoWindowAdapter!!.getInfoWindow(station)!!
        assertEquals("深大北门", window.findViewById<TextView>(R.id.station_name).text)
        window.findViewById<View>(R.id.info_daozheli).performClick()
        val offer = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        assertEquals("market://details?id=com.autonavi.minimap", nextStarted(activity)!!.dataString)

        activity.findViewById<View>(R.id.btn_map_white_list).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", nextStarted(activity)!!.action)

        activity.findViewById<View>(R.id.btn_map_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun locationBroadcastsMoveTheBusAndReportStatusOnce() {
        signIn()
        val (activity, map) = open("S2")
        waitFor("route") { map.polylines.size == 1 }
        val markers = map.mapScreenMarkers.size
        val reports = server.statusReports.size
        broadcast(activity, fix(1000))
        // The first good fix adds exactly one marker and one status report, with action 1 for S2.
        waitFor("bus marker") { map.mapScreenMarkers.size == markers + 1 && server.statusReports.size == reports + 1 }
        assertEquals(1, server.statusReports.last()["action"].asInt)
        assertEquals("S2", server.statusReports.last()["serviceNumberId"].asString)

        // A fix with error code 12 shows the GPS toast and must add no report, which the final
        // count confirms.
        broadcast(activity, fix(2000, errorCode = 12))
        assertEquals("请在设置中打开定位服务（GPS）权限", toast())
        broadcast(activity, fix(3000))
        // Zoom 17 shows the third fix was handled; the sleep and wait give any further report time
        // to arrive, yet the count must stay at reports + 1.
        waitFor("second fix handled") { map.cameraPosition.zoom == 17f }
        Thread.sleep(300)
        waitFor { true }
        assertEquals(reports + 1, server.statusReports.size)
    }

    @Test
    fun failedRouteDetailShowsItsToast() {
        signIn()
        open("S404")
        waitFor("toast") { toast() == "线路详情获取失败" }
    }
}
