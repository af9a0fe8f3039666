/*
 * Shows one bus line on an AMap map and runs the driver's trip on it. routeDetails loads the line;
 * setDetails fills the station panel, asks calculatorRoute to draw the planned drive route with
 * station markers, and sets the departure button from the current time. Tapping depart calls
 * start, which fetches MQTT settings and builds an SLMQTTClient; doWork, the CactusCallback, then
 * polls location every 3 s, publishes each fix over MQTT and rebroadcasts it inside the app.
 * locationReceiver takes those broadcasts, centers the map once, reports the first position and
 * moves the bus marker through traceGrasp. Ending the trip unregisters the keep-alive, stops
 * publishing and reports status 3.
 */
package com.velvoza.driver.feature.busline

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Poi
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.RouteSearch.DriveRouteQuery
import com.amap.api.services.route.RouteSearch.FromAndTo
import com.amap.api.services.route.WalkRouteResult
import com.dd.processbutton.iml.ActionProcessButton
import com.gyf.cactus.callback.CactusCallback
import com.gyf.cactus.ext.cactus
import com.gyf.cactus.ext.cactusIsRunning
import com.gyf.cactus.ext.cactusUnregister
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.MQTTInfo
import com.velvoza.driver.bean.RouteDetail
import com.velvoza.driver.feature.home.HomeActivity
import com.velvoza.driver.feature.view.StationDrivingRouteOverLay
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.location.LocationService
import com.velvoza.driver.location.LocationStatusManager
import com.velvoza.driver.location.Utils
import com.velvoza.driver.location.mqtt.GpsUtils
import com.velvoza.driver.location.mqtt.SLMQTTClient
import com.velvoza.driver.util.IntentWrapper
import com.velvoza.driver.util.ToastUtils

import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.cachapa.expandablelayout.ExpandableLayout

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * The same action string is used by sendLocationBroadcast and by locationReceiver's filter, so the
 * two must stay equal.
 */
private const val RECEIVER_ACTION = "location_in_background"
/**
 * The action matched by locationStatusReceiver.
 */
private const val RECEIVER_STATUS_ACTION = "location_in_background_status"

class RouteMapActivity : BaseActivity(), CactusCallback {
    /**
     * from and to are the first and last station. They are set in setDetails only when the line
     * has at least two stations; until then traceGrasp does nothing and startLocationService
     * throws on to!!.
     */
    private var from: LatLonPoint? = null
    private var to: LatLonPoint? = null
    /**
     * The previous route-snapped bus position, used as the start of the next marker animation
     * segment.
     */
    private var lastLatlonPoint: LatLonPoint? = null
    /**
     * Set only in setDetails when the response has route info; updateStatus and
     * startLocationService read it and fail if it was never assigned.
     */
    private lateinit var serviceNumberId: String
    private lateinit var plateNumber: String
    private var slmqttClient: SLMQTTClient? = null
    private var poly: PolylineOptions? = null
    /**
     * True while the station name labels are removed because the map is zoomed out.
     */
    private var isRemoved = false
    /**
     * For lines with 18 or more stations this holds the stations from index 16 to the end, which
     * are planned as a second route.
     */
    private var getOffData = ArrayList<RouteDetail.Station>()
    private lateinit var aMap: AMap
    /**
     * Holds one animation segment, the previous position followed by the current one, and is
     * cleared after every animation starts.
     */
    private val linepoints = ArrayList<LatLng>()
    private var isScaled = false
    private var busMarker: MovingPointOverlay? = null//轨迹动画点
    /**
     * Ensures the second route for getOffData is requested only once, since that request's own
     * result comes back to the same listener.
     */
    private var isDrawGetOff = false
    /**
     * Set when the driver ends the trip; the location listener in doWork stops broadcasting and
     * publishing once it is true.
     */
    private var isStop = false

    /**
     * The name-label markers drawn next to each station dot; the camera listener removes them and
     * swaps in re-created copies.
     */
    private val textMarkers = ArrayList<Marker>()

    /**
     * lat, lng and desc hold the last accepted fix and are sent with each updateStatus call.
     */
    private var lat: Long = 0
    private var lng: Long = 0
    private var desc: String = ""
    /**
     * The first accepted fix triggers updateStatus(1) once, after which this flag is cleared.
     */
    private var isFirst = true

    /**
     * The timestamp of the last accepted fix, used to drop repeated broadcasts of the same
     * location.
     */
    private var locateTime: Long = 0
    /**
     * One JSON object reused by transform; every call overwrites the same keys, so the string it
     * returns always reflects only the latest fix.
     */
    var busLocation = JSONObject()
    /**
     * The MQTT topic received in start; doWork publishes every fix to it.
     */
    private var topic = ""

    private lateinit var locationReceiver: BroadcastReceiver
    private lateinit var locationStatusReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_map)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)// 保持屏幕常亮

        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarColor(R.color.white)
        statusBar.init()

        // MapView.onCreate has to run before initMapSetting reads its map, and aMap has to be
        // assigned before the camera listener is attached at the end of onCreate.
        findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)
        initMapSetting()

        // The line is chosen by the caller's intent extra; the !! throws if the extra is missing.
        val sNumberId = intent.getStringExtra("serviceNumberId")!!
        routeDetails(sNumberId)

        // The location receiver stays registered for the whole life of the activity and is
        // unregistered in onDestroy.
        registerReceiver()

        findViewById<LinearLayout>(R.id.ll_route_map_station_info).setOnClickListener {
            findViewById<ExpandableLayout>(R.id.expandable_layout_route_map).toggle()
        }

        findViewById<ImageView>(R.id.btn_map_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.btn_map_nav).setOnClickListener {
        }

        findViewById<TextView>(R.id.btn_map_white_list).setOnClickListener {
            IntentWrapper.whiteListMatters(this, "")
        }

        aMap.setOnCameraChangeListener(object :
            AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {}

            // Hides the station labels when zooming out and restores them when zooming in. For
            // example, zoom 12.5 removes them and zoom 14 brings them back, while exactly 13
            // changes nothing in either direction. isRemoved keeps each step from being repeated.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                Timber.d("缩放级别:" + cameraPosition.zoom + "   " + isRemoved)

                if (textMarkers.size > 0) {
                    if (cameraPosition.zoom < 13f && !isRemoved) {
                        for (marker in textMarkers) marker.remove()

                        isRemoved = true
                    }

                    if (cameraPosition.zoom > 13f && isRemoved) {
                        // A removed marker is not shown again, so a new marker is added from each
                        // old one's saved options and the list is replaced with the new markers.
                        val ms = ArrayList<Marker>()
                        for (marker in textMarkers) {
                            val option = marker.options
                            val addMarker = aMap.addMarker(option)
                            ms.add(addMarker)
                        }

                        isRemoved = false
                        textMarkers.clear()
                        textMarkers.addAll(ms)
                    }
                }
            }
        })
    }

    private fun initMapSetting() {
        // The map is taken from the MapView, traffic is shown, the zoom buttons are hidden, and
        // tilt and rotate gestures are turned off.
        aMap = findViewById<MapView>(R.id.map_view).map

        aMap.uiSettings.isZoomControlsEnabled = false// 不显示地图上的放大/缩小按钮
        aMap.isTrafficEnabled = true// 显示实时交通
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false

        poly = PolylineOptions()
        // Prepares a 21-pixel-wide gradient polyline style with an arrow texture, stored in poly.
        poly!!.width(21f).useGradient(true)

        poly!!.setCustomTexture(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.arrow_texture)))
    }

    override fun onDestroy() {
        super.onDestroy()

        // The map is destroyed and the location receiver unregistered, matching the setup done in
        // onCreate.
        if (findViewById<MapView>(R.id.map_view) != null) {
            findViewById<MapView>(R.id.map_view).onDestroy()// 销毁地图
        }

        unregisterReceiver(locationReceiver)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_view).onResume() // 重绘地图
    }

    override fun onPause() {
        super.onPause()
        // The keep-screen-on flag added in onCreate is cleared whenever the activity pauses.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Passes the map state on to MapView, pairing with the savedInstanceState given to
        // MapView.onCreate.
        findViewById<MapView>(R.id.map_view).onSaveInstanceState(outState)
    }

    /**
     * A null body and a request error both show the same failure toast and leave the map without a
     * route.
     */
    private fun routeDetails(serviceNumberId: String) {
        HttpLoader.getDriverApiService().routeDetail(serviceNumberId)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<RouteDetail>() {
                override fun onSuccess(routeDetail: RouteDetail?) {
                    if (routeDetail != null) {
                        setDetails(routeDetail)
                    } else {
                        ToastUtils.show("线路详情获取失败")
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    ToastUtils.show("线路详情获取失败")
                }
            })
    }

    private fun setDetails(routeDetail: RouteDetail) {
        val cutStations = ArrayList<RouteDetail.Station>()

        // Splits long lines. For example, with 20 stations cutStations gets indices 0–16 (17
        // stations) and getOffData gets 16–19 (4 stations); station 16 is in both, so the two
        // planned routes meet there. With fewer than 18 stations all of them go into one route and
        // getOffData is emptied.
        if (routeDetail.stations.isNotEmpty() && routeDetail.stations.size >= 18) {
            cutStations.addAll(routeDetail.stations.subList(0, 17))
            getOffData.addAll(routeDetail.stations.subList(16, routeDetail.stations.size))
        } else {
            cutStations.addAll(routeDetail.stations.subList(0, routeDetail.stations.size))
            getOffData.clear()
        }

        // Route planning runs asynchronously, so markers and the route appear after the camera has
        // moved.
        calculatorRoute(cutStations)

        // The bounds include only the first and last station, with 200 px padding around them.
        val bounds = LatLngBounds.Builder()
            .include(LatLng(routeDetail.stations[0].lat!!, routeDetail.stations[0].lng!!))
            .include(
                LatLng(
                    routeDetail.stations[routeDetail.stations.size - 1].lat!!,
                    routeDetail.stations[routeDetail.stations.size - 1].lng!!
                )
            )
        aMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds.build(),
                200
            )
        )

        if (routeDetail.route != null) {
            // plateNumber and serviceNumberId are assigned only here, so starting a trip or
            // sending a status needs route info in the response.
            plateNumber = routeDetail.route.busNumber!!
            serviceNumberId = routeDetail.route.serviceNumberId!!

            findViewById<TextView>(R.id.tv_route_map_bus_number).text = (routeDetail.route.busNumber)
            findViewById<TextView>(R.id.tv_route_map_name).text = (routeDetail.route.name)
            findViewById<TextView>(R.id.tv_route_map_driver_mobile).text =
                (routeDetail.route.driverMobile)
            findViewById<TextView>(R.id.tv_route_map_driver_name).text =
                (routeDetail.route.driverName)
            findViewById<TextView>(R.id.tv_route_map_first_station_name).text =
                (routeDetail.route.firstStationName)
            findViewById<TextView>(R.id.tv_route_map_first_station_time).text =
                (routeDetail.route.firstStationTime!!.substring(0, 5))
            findViewById<TextView>(R.id.tv_route_map_last_station_name).text =
                (routeDetail.route.lastStationName)
            findViewById<TextView>(R.id.tv_route_map_last_station_time).text =
                (routeDetail.route.lastStationTime!!.substring(0, 5))

            // If firstStationTime fails to parse, calendar stays null and the pass-by rows are
            // shown without times.
            val sdf = SimpleDateFormat("HH:mm", Locale.CHINA)
            var firstStationTime: Date? = null
            var calendar: Calendar? = null
            try {
                firstStationTime = sdf.parse(routeDetail.route.firstStationTime)
                calendar = Calendar.getInstance()// 拿到 Calendar 对象
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            if (routeDetail.stations.size >= 2) {
                val busStops = ArrayList<Poi>()

                // Only the stations between the first and the last get a pass-by row (indices 1 to
                // size-2). Each row's time is the first station time plus the station's tripTime
                // in minutes, e.g. 07:30 plus 12 gives 07:42. The calendar is reset to the first
                // station time for every row, so the offsets do not add up.
                for (i in 1 until (routeDetail.stations.size - 1)) {
                    val station = routeDetail.stations[i]

                    val view = View.inflate(this, R.layout.item_passby_ponit, null)
                    val tvName = view.findViewById<TextView>(R.id.tv_passby_station_name)
                    val tvTime = view.findViewById<TextView>(R.id.tv_passby_station_time)
                    tvName.text = (station.name)
                    if (calendar != null && firstStationTime != null) {
                        calendar.time = firstStationTime
                        calendar.add(Calendar.MINUTE, station.tripTime!!)
                        tvTime.text = (sdf.format(calendar.time))
                        tvTime.visibility = View.VISIBLE
                    }

                    findViewById<LinearLayout>(R.id.ll_route_map_passby_ponits).addView(view)
                    busStops.add(
                        Poi(
                            station.name,
                            LatLng(station.lat!!, station.lng!!),
                            ""
                        )
                    )
                }

                // from and to are used later by traceGrasp and by startLocationService.
                from = LatLonPoint(routeDetail.stations[0].lat!!, routeDetail.stations[0].lng!!)
                to = LatLonPoint(
                    routeDetail.stations[routeDetail.stations.size - 1].lat!!,
                    routeDetail.stations[routeDetail.stations.size - 1].lng!!
                )
                val poiStart = Poi(
                    routeDetail.stations[0].name,
                    LatLng(routeDetail.stations[0].lat!!, routeDetail.stations[0].lng!!),
                    ""
                )
                val poiEnd = Poi(
                    routeDetail.stations[routeDetail.stations.size - 1].name,
                    LatLng(
                        routeDetail.stations[routeDetail.stations.size - 1].lat!!,
                        routeDetail.stations[routeDetail.stations.size - 1].lng!!
                    ),
                    ""
                )
            }

            // Builds today's date joined to the first station time and parses it to epoch
            // milliseconds; the month is zero-padded, so March becomes "03".
            val dateFormat = SimpleDateFormat("yyyyMMdd HH:mm", Locale.CHINA)
            val today = Calendar.getInstance(Locale.CHINA)
            val now = System.currentTimeMillis()
            val month = today.get(Calendar.MONTH) + 1

            val time = dateFormat.parse(
                StringBuilder()
                    .append(today.get(Calendar.YEAR))
                    .append("${if (month < 10) "0$month" else month.toString()}")
                    .append(today.get(Calendar.DAY_OF_MONTH))
                    .append(" ")
                    .append(routeDetail.route.firstStationTime!!.substring(0, 5))
                    .toString()
            )!!.time

            // The window runs from 30 minutes before to 3 hours after today's first station time,
            // ends included; for a 07:30 start it is 07:00–10:30.
            val validTimeRange = LongRange(time - 30 * 60 * 1000, time + 3 * 60 * 60 * 1000)
            if (now <= validTimeRange.last && validTimeRange.first <= now) {
                findViewById<ActionProcessButton>(R.id.btn_route_map_departure).visibility =
                    View.GONE
                // If the keep-alive from an earlier start is still running, progress 100 marks the
                // trip as in progress, so a tap offers to end it instead of starting it.
                if (cactusIsRunning) {
                    findViewById<ActionProcessButton>(R.id.btn_route_map_departure).progress = 100
                    findViewById<TextView>(R.id.btn_map_nav).visibility = View.GONE
                } else {
                    findViewById<ActionProcessButton>(R.id.btn_route_map_departure).progress = 0
                    findViewById<TextView>(R.id.btn_map_nav).visibility = View.GONE
                }
            } else {
                findViewById<ActionProcessButton>(R.id.btn_route_map_departure).visibility =
                    View.GONE
            }

            // The button's progress is used as the trip state: 100 means running, 50 means
            // connecting, -1 means failed and 0 means idle. A tap at 100 asks to end the trip; any
            // other value starts it again.
            findViewById<ActionProcessButton>(R.id.btn_route_map_departure).setOnClickListener {
                if (findViewById<ActionProcessButton>(R.id.btn_route_map_departure).progress == 100) {
                    val build = AlertDialog.Builder(this)
                    build.setTitle("结束行程")
                    build.setMessage("确定结束本次行程吗？")
                    build.setCancelable(true)
                    build.setPositiveButton("很确定") { dialog, which ->
                        cactusUnregister()

                        isStop = true

                        findViewById<ActionProcessButton>(R.id.btn_route_map_departure).visibility =
                            View.GONE
                        ToastUtils.show("本次行程已成功结束")

                        updateStatus(3)
                    }
                    build.setNegativeButton("点错了") { dialog, which -> dialog.dismiss() }
                    build.show()
                } else {
                    // Progress 50 shows the connecting state until start's callback sets it to 100
                    // or -1.
                    findViewById<ActionProcessButton>(R.id.btn_route_map_departure).progress = 50
                    start(plateNumber)
                }
            }
        } else {
            // Without route info there is no plate number or service number, so the button is
            // hidden.
            findViewById<ActionProcessButton>(R.id.btn_route_map_departure).visibility = View.GONE
        }
    }

    /**
     * Sends the close broadcast built by Utils and resets LocationStatusManager to its initial
     * state.
     */
    private fun stopLocationService() {
        sendBroadcast(Utils.getCloseBrodecastIntent())
        LocationStatusManager.getInstance().resetToInit(applicationContext)
    }

    /**
     * Plans a drive route through the given stations: the first is the origin, the last is the
     * destination and the rest are waypoints in order, with drive mode 0. Fewer than two stations
     * only shows a failure toast.
     */
    private fun calculatorRoute(cutStations: List<RouteDetail.Station>) {
        val mRouteSearch = RouteSearch(this)
        if (cutStations.size >= 2) {
            val fromAndTo = FromAndTo(
                LatLonPoint(
                    cutStations[0].lat!!,
                    cutStations[0].lng!!
                ), LatLonPoint(
                    cutStations[cutStations.size - 1].lat!!, cutStations[cutStations.size - 1].lng!!
                )
            )

            val pointList = java.util.ArrayList<LatLonPoint>()
            if (cutStations.size > 2) {
                for (i in 1 until (cutStations.size - 1)) {
                    pointList.add(LatLonPoint(cutStations[i].lat!!, cutStations[i].lng!!))
                }
            }


            val query = DriveRouteQuery(
                fromAndTo,
                0,
                pointList,
                null, ""
            )// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query)
            // 异步路径规划驾车模式查询
            mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                override fun onBusRouteSearched(busRouteResult: BusRouteResult, i: Int) {}

                override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult, i: Int) {}

                override fun onRideRouteSearched(rideRouteResult: RideRouteResult, i: Int) {}

                override fun onDriveRouteSearched(
                    driveRouteResult: DriveRouteResult?,
                    errorCode: Int
                ) {
                    // Only result code 1000 is treated as a result; any other code shows the
                    // no-data toast.
                    if (errorCode == 1000) {
                        // The first successful result for the main stations starts planning the
                        // getOffData part; setting isDrawGetOff keeps that second result from
                        // starting yet another request.
                        if (getOffData.size > 0 && !isDrawGetOff) {
                            calculatorRoute(getOffData)
                            isDrawGetOff = true
                        }

                        if (null != driveRouteResult && null != driveRouteResult.paths) {
                            if (driveRouteResult.paths.size > 0) {
                                val drivePath = driveRouteResult.paths[0] ?: return
                                val drivingRouteOverlay =
                                    StationDrivingRouteOverLay(aMap, drivePath)
                                // Collects the route-snapped station positions: the first point of
                                // the first step, then the last point of every step whose
                                // assistantAction is an arrival at a waypoint or at the
                                // destination.
                                val pointList = java.util.ArrayList<LatLonPoint>()
                                pointList.add(drivePath.steps[0].polyline[0])

                                for (driveStep in drivePath.steps) {
                                    val polyline = driveStep.polyline
                                    // 途经点和终点
                                    if ("到达途经地" == driveStep.assistantAction || "到达目的地" == driveStep.assistantAction) {
                                        pointList.add(polyline[polyline.size - 1])
                                    }
                                }

                                // The route overlay is drawn in every case, but station markers
                                // are added only when the counts below match.
                                drivingRouteOverlay.addToMap()// 单独添加 marker

                                // Markers are drawn only when the snapped points and the stations
                                // pair one to one, so point i belongs to station i. For example,
                                // 17 stations need the start point, 15 waypoint arrivals and 1
                                // destination arrival; if any arrival step is missing, no station
                                // markers are drawn for that route.
                                if (cutStations.isNotEmpty() && cutStations.size == pointList.size) {
                                    for (i in 0 until pointList.size) {
                                        val station = cutStations[i]
                                        val type = station.type

                                        val option = MarkerOptions()
                                        // Only stations of type 0 or 1 get markers, each with its
                                        // own dot icon; stations of any other type are skipped.
                                        if (type == 1 || type == 0) {
                                            option.position(
                                                LatLng(
                                                    pointList[i].latitude,
                                                    pointList[i].longitude
                                                )
                                            )

                                            when (type) {
                                                0 -> {
                                                    option.icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                            R.drawable.ic_station_dot
                                                        )
                                                    )
                                                }
                                                1 -> {
                                                    option.icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                            R.drawable.ic_station_dot_getoff
                                                        )
                                                    )
                                                }
                                            }

                                            option.anchor(0.5f, 0.5f)
                                            option.title(station.name)
                                            option.snippet(station.realImgUrl)
                                            // 将Marker设置为贴地显示，可以双指下拉地图查看效果
                                            option.setFlat(true)

                                            // Each dot marker stores its station type as its
                                            // object.
                                            aMap.addMarker(option).setObject(type)

                                            val optionText = MarkerOptions()
                                            optionText.position(
                                                LatLng(
                                                    pointList[i].latitude,
                                                    pointList[i].longitude
                                                )
                                            )
                                            // An x anchor of -0.2 places the label's left edge to
                                            // the right of the point, so the text sits beside the
                                            // dot.
                                            optionText.anchor(-0.2f, 0.5f)
                                            optionText.icon(BitmapDescriptorFactory.fromView(textMarker(station.name)))
                                            val markerText = aMap.addMarker(optionText)
                                            // Each label is kept in textMarkers so the camera
                                            // listener can hide it and restore it.
                                            textMarkers.add(markerText)

                                            // The same kind of adapter is installed again for
                                            // every marker; the map keeps only the last one set.
                                            setInfoWindowAdapter()
                                        }
                                    }
                                }
                            } else if (driveRouteResult != null && driveRouteResult.paths == null) {
                                ToastUtils.show("对不起，没有搜索到相关数据！")
                            }
                        } else {
                            ToastUtils.show("对不起，没有搜索到相关数据！")
                        }
                    } else {
                        ToastUtils.show("对不起，没有搜索到相关数据！")
                    }
                }
            })
        } else {
            ToastUtils.show("路线规划失败")
        }
    }

    /**
     * Fetches publish credentials for the plate and starts LocationService with them. A null
     * response or a blank url sets the button to -1.
     */
    private fun mqttInfo() {
        val stringObjectMap = HashMap<String, Any>(3)
        stringObjectMap["plateNo"] = plateNumber
        stringObjectMap["use"] = "PUB"
        stringObjectMap["mqttTechType"] = "APP"

        HttpLoader.getDriverApiService().mqttInfo(stringObjectMap)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<MQTTInfo>() {
                override fun onSuccess(mqttInfo: MQTTInfo?) {
                    if (mqttInfo == null || mqttInfo.url.isNullOrBlank()) {
                        Timber.d("获取 mqttInfo 失败")
                        findViewById<ActionProcessButton>(R.id.btn_route_map_departure).progress = -1
                        return
                    }

                    startLocationService(mqttInfo)
                    findViewById<ActionProcessButton>(R.id.btn_route_map_departure).progress = 100
                    findViewById<TextView>(R.id.btn_map_nav).visibility = View.VISIBLE
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    findViewById<ActionProcessButton>(R.id.btn_route_map_departure).progress = -1
                }
            })
    }

    /**
     * Passes the MQTT settings, the driver, plate and service ids, and the last station's
     * coordinates to LocationService; to must already be set. LocationStatusManager is reset after
     * the service is started.
     */
    private fun startLocationService(mqttInfo: MQTTInfo) {
        val startLocationService = Intent(this, LocationService::class.java)
        startLocationService
            .putExtra("MQTTInfo", mqttInfo)
            .putExtra("driverId", DriverApplication.driverId)
            .putExtra("plateNumber", plateNumber)
            .putExtra("serviceNumberId", serviceNumberId)
            .putExtra("lastStationLat", to!!.latitude)
            .putExtra("lastStationLng", to!!.longitude)
        startService(startLocationService)

        LocationStatusManager.getInstance().resetToInit(this)
    }

    private fun initReceiver() {
        locationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Handles the in-app location broadcasts. A fix with the same timestamp as the
                // last one is dropped, and a fix with a non-zero errorCode only shows the
                // permission toast. Otherwise the map is centered once, the marker is moved, the
                // fix is stored for updateStatus, and the first such fix reports status 1.
                val action = intent.action!!
                if (action.isNotEmpty() && RECEIVER_ACTION == action) {
                    val aMapLocation = intent.getParcelableExtra<AMapLocation>("AMapLocation")!!
                    if (locateTime == aMapLocation.time) {
                        return
                    }

                    if (aMapLocation.errorCode != 0) {
                        ToastUtils.show("请在设置中打开定位服务（GPS）权限")
                        return
                    }

                    autoScale(LatLng(aMapLocation.latitude, aMapLocation.longitude), 17f)
                    traceGrasp(LatLonPoint(aMapLocation.latitude, aMapLocation.longitude))

                    locateTime = aMapLocation.time
                    lat = aMapLocation.latitude.toLong()
                    lng = aMapLocation.longitude.toLong()
                    desc = aMapLocation.description

                    if (isFirst) {
                        updateStatus(1)
                        isFirst = false
                    }
                } else {
                    Timber.d("位置广播没收到")
                }
            }
        }
    }

    private fun initStatusReceiver() {
        locationStatusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // When a trip-end status broadcast reports isSuccess, the departure button is
                // hidden and a success toast is shown.
                val action = intent.action!!
                if (action.isNotEmpty() && RECEIVER_STATUS_ACTION == action) {
                    val isSuccess = intent.getBooleanExtra("isSuccess", false)
                    if (isSuccess) {
                        findViewById<ActionProcessButton>(R.id.btn_route_map_departure).visibility = View.GONE
                        ToastUtils.show("本次行程已成功结束")
                    }
                } else {
                    Timber.d("行程结束广播没收到")
                }
            }
        }
    }

    /**
     * Moves the camera only the first time it is called; isScaled then stays true, so later fixes
     * leave the user's pan and zoom alone.
     */
    private fun autoScale(target: LatLng, zoom: Float) {
        if (!isScaled) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom))
            isScaled = true
        }
    }

    private fun registerReceiver() {
        val intentFilterLocation = IntentFilter()
        intentFilterLocation.addAction(RECEIVER_ACTION)

        initReceiver()
        // Registered as not exported, so only broadcasts sent from this app reach the receiver;
        // sendLocationBroadcast also limits delivery to this package.
        ContextCompat.registerReceiver(
            this,
            locationReceiver,
            intentFilterLocation,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun registerStatusReceiver() {
        val intentFilterLocationStatus = IntentFilter()
        intentFilterLocationStatus.addAction(RECEIVER_STATUS_ACTION)

        initStatusReceiver()
        ContextCompat.registerReceiver(
            this,
            locationStatusReceiver,
            intentFilterLocationStatus,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Builds a 12sp dark TextView, which BitmapDescriptorFactory.fromView turns into a marker icon
     * image.
     */
    private fun textMarker(text: String?): TextView {
        val textView = TextView(this)

        textView.text = text
        val color = ContextCompat.getColor(this, R.color.c_333333)
        textView.setTextColor(color)
        textView.textSize = 12F

        return textView
    }

    /**
     * 设置自定义样式
     * 设置之前，请确保style.data，style_extra.data文件已经在assets文件夹下
     */
    private fun setMapStyle() {
        // Reads each asset file completely into a byte array sized by available() and applies both
        // arrays as the custom map style.
        var style_extra: InputStream? = null
        var style: InputStream? = null
        try {
            style = assets.open("style.data")
            val b = ByteArray(style.available())
            style.read(b)
            style_extra = assets.open("style_extra.data")
            val bytes_extra = ByteArray(style_extra.available())
            style_extra.read(bytes_extra)

            val mapStyleOptions = CustomMapStyleOptions()
            mapStyleOptions.setStyleData(b)
            mapStyleOptions.setStyleExtraData(bytes_extra)
            aMap.setCustomMapStyle(mapStyleOptions)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing one still
            // lets the other be closed.
            try {
                if (style != null) {
                    style.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                if (style_extra != null) {
                    style_extra.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gives both callbacks a default body that returns null, so an implementation can override
     * just one of them.
     */
    interface InfoWindowAdapter : AMap.InfoWindowAdapter {
        // 提供了默认的实现
        override fun getInfoWindow(marker: Marker): View? {
            return null
        }

        override fun getInfoContents(marker: Marker): View? {
            return null
        }
    }

    private fun setInfoWindowAdapter() {
        val infoWindowAdapter = object : InfoWindowAdapter {
            // A fresh info window view is inflated for each marker and filled by render.
            override fun getInfoWindow(marker: Marker): View {
                val view = layoutInflater.inflate(R.layout.marker_infowindow, null)
                render(marker, view)
                return view
            }
        }
        aMap.setInfoWindowAdapter(infoWindowAdapter)
    }

    /**
     * Shows the marker's title as the station name. The button starts navigation to the marker's
     * position and title in the external map app when that app is installed, or otherwise offers
     * to open its store page.
     */
    fun render(marker: Marker, baseView: View) {
        val stationName = marker.title
        baseView.findViewById<TextView>(R.id.station_name).text = stationName
        baseView.findViewById<TextView>(R.id.info_daozheli).setOnClickListener {
            if (isInstallByread("com.autonavi.minimap")) {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.addCategory("android.intent.category.DEFAULT")
                val url = Uri.parse("amapuri://route/plan/?sourceApplication=softname" +
                        "&sname=我的位置" +
                        "&dlat=" + marker.position.latitude +
                        "&dlon=" + marker.position.longitude +
                        "&dname=" + marker.title +
                        "&dev=0&t=2")
                intent.data = url
                startActivity(intent)
            } else {
                android.app.AlertDialog.Builder(this)
                        .setMessage("您没有安装高德地图，是否下载？")
                        .setPositiveButton("确定") { _, _ ->
                            val uri = Uri.parse("market://details?id=com.autonavi.minimap")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }.setNegativeButton("取消") { dialog, which -> }.show()
            }
        }
    }

    /**
     * Goes through the whole installed-package list and returns true as soon as a package name
     * matches.
     */
    private fun isInstallByread(packageName: String): Boolean {
        val packageInfos = packageManager.getInstalledPackages(0)
        for (i in packageInfos.indices)
            if (packageInfos[i].packageName == packageName) return true

        return false
    }

    /**
     * Plans a drive route from the first station to the last one through the current location, and
     * takes the route-snapped current position from the result. The bus marker then slides from
     * the previous snapped position to this one over 3 s, which matches the 3 s location interval.
     */
    private fun traceGrasp(curPoint: LatLonPoint?) {
        if (curPoint == null) {
            return
        }

        val mRouteSearch = RouteSearch(this)
        val fromPoint = from
        val toPoint = to
        if (fromPoint != null && toPoint != null) {
            val fromAndTo = FromAndTo(
                fromPoint, toPoint
            )

            val pointList = java.util.ArrayList<LatLonPoint>()
            pointList.add(curPoint)

            val query = DriveRouteQuery(
                fromAndTo,
                0,
                pointList,
                null, ""
            )// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query)
            // 异步路径规划驾车模式查询
            mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                override fun onBusRouteSearched(busRouteResult: BusRouteResult, i: Int) {}

                override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult, i: Int) {}

                override fun onRideRouteSearched(rideRouteResult: RideRouteResult, i: Int) {}

                override fun onDriveRouteSearched(
                    driveRouteResult: DriveRouteResult?,
                    errorCode: Int
                ) {
                    if (errorCode == 1000) {
                        if (null != driveRouteResult && null != driveRouteResult.paths) {
                            if (driveRouteResult.paths.size > 0) {
                                val drivePath = driveRouteResult.paths[0] ?: return
                                val pointList = java.util.ArrayList<LatLonPoint>()
                                pointList.add(drivePath.steps[0].polyline[0])

                                for (driveStep in drivePath.steps) {
                                    val polyline = driveStep.polyline
                                    // Only waypoint arrivals are collected here; the current
                                    // location is the single waypoint, so its arrival point is the
                                    // snapped position.
                                    if ("到达途经地" == driveStep.assistantAction) {
                                        pointList.add(polyline[polyline.size - 1])
                                    }
                                }

                                // With at least one waypoint arrival the last collected point is
                                // used, e.g. a list of size 2 gives index 1; with none the start
                                // of the route is used.
                                var currentPoint: LatLonPoint? = null
                                if (pointList.size > 1) {
                                    currentPoint = pointList[pointList.size - 1]
                                }
                                if (pointList.size == 1) {
                                    currentPoint = pointList[0]
                                }
                                // The first segment starts and ends at the same point, so the
                                // marker just appears; after that each segment runs from the
                                // previous snapped point to the current one.
                                if (null != currentPoint) {
                                    if (lastLatlonPoint != null) {
                                        linepoints.add(
                                            LatLng(
                                                lastLatlonPoint!!.latitude,
                                                lastLatlonPoint!!.longitude
                                            )
                                        )
                                    } else {
                                        linepoints.add(
                                            LatLng(
                                                currentPoint.latitude,
                                                currentPoint.longitude
                                            )
                                        )
                                    }

                                    linepoints.add(
                                        LatLng(
                                            currentPoint.latitude,
                                            currentPoint.longitude
                                        )
                                    )

                                    if (linepoints.size > 0) {
                                        // 装载 linepoints 中经纬度数据
                                        if (busMarker == null) {
                                            busMarker = MovingPointOverlay(
                                                aMap, aMap.addMarker(
                                                    MarkerOptions()
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_location))
                                                        .anchor(0.5f, 0.5f)
                                                )
                                            )
                                        }
                                        busMarker!!.setPoints(linepoints)// 滑动路径设置
                                        busMarker!!.setTotalDuration(3)// 单位秒，设置总的移动时间
                                        // 开始滑动
                                        busMarker!!.startSmoothMove()

                                        // The current point becomes the start of the next segment,
                                        // and the list is cleared so each animation uses exactly
                                        // two points.
                                        lastLatlonPoint = currentPoint
                                        linepoints.clear()
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun isLocationServiceRunning() {
        Timber.d("isLocationServiceRunning " + DriverApplication.getBusNumber() + DriverApplication.getServiceNumberId())

        // Runs only when DriverApplication holds a bus number and a service number. It looks
        // through at most 327 running services for LocationService by class name and calls
        // mqttInfo, which starts the service, if none is found.
        if (DriverApplication.getBusNumber().isNotEmpty() && DriverApplication.getServiceNumberId().isNotEmpty()) {
            var isServiceRunning = false

            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningService = manager.getRunningServices(327)
            for (serviceInfo in runningService) {
                if ("com.velvoza.driver.location.LocationService" == serviceInfo.service.className) {
                    isServiceRunning = true
                }
            }

            if (!isServiceRunning) {
                mqttInfo()
            }
        }
    }

    /**
     * Fetches MQTT settings for the plate and builds the publishing client. A null response or a
     * blank url sets the button to -1; success sets it to 100 and shows the nav button.
     */
    private fun start(plateNumber: String) {
        val stringObjectMap = HashMap<String, Any>(3)
        stringObjectMap["plateNo"] = plateNumber
        stringObjectMap["use"] = "PUB"
        stringObjectMap["mqttTechType"] = "APP"//MQTT

        HttpLoader.getDriverApiService().mqttInfo(stringObjectMap)
            .compose(RxUtil.rxSchedulerHelper())
            .subscribe(object : BaseObserver<MQTTInfo>() {
                override fun onSuccess(mqttInfo: MQTTInfo?) {
                    if (mqttInfo == null || mqttInfo.url.isNullOrBlank()) {
                        Timber.d("获取 mqttInfo 失败")
                        findViewById<ActionProcessButton>(R.id.btn_route_map_departure).progress = -1
                        return
                    }

                    findViewById<ActionProcessButton>(R.id.btn_route_map_departure).progress = 100
                    findViewById<TextView>(R.id.btn_map_nav).visibility = View.VISIBLE

                    val ssl = mqttInfo.ssl!!
                    val port = mqttInfo.port
                    val host = (if (ssl) "ssl://" else "tcp://") + mqttInfo.url + ":" + port
                    slmqttClient = SLMQTTClient(
                        this@RouteMapActivity,
                        host,
                        mqttInfo.username,
                        mqttInfo.password,
                        mqttInfo.clientId
                    )

                    // The topic is stored for doWork, which also reads slmqttClient with !!, so
                    // publishing needs this callback to have succeeded first.
                    topic = mqttInfo.topic!!
                }
            })
    }

    /**
     * Configures the keep-alive: the notification opens HomeActivity, background music and
     * crash-restart are on, the notification stays visible, and this activity is registered as the
     * callback that receives doWork.
     */
    private fun cactus() {
        val intent = Intent()
        intent.setClass(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pit = PendingIntent.getActivity(
            this@RouteMapActivity, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        cactus {
            setPendingIntent(pit)
            // 设置音乐
            setMusicId(R.raw.cactus)
            // 设置是否开启debug
            isDebug(true)
            setBackgroundMusicEnabled(true)
            setCrashRestartUIEnabled(true)
            // 添加回调监听，可根据当前进程状态进行监听
            addCallback(this@RouteMapActivity)
            // 设置前台运行通知图标
            setSmallIcon(R.mipmap.ic_launcher)
            // 设置前台运行通知title
            setTitle("示例出行司机端")
            // 设置前台运行通知message
            setContent("正在后台运行，请勿关闭!")
            hideNotification(false)
            // 是否隐藏通知8.0之后
            hideNotificationAfterO(false)
        }
    }

    /**
     * Creates a continuous high-accuracy location client that reports every 3 s with address data,
     * GPS first and no cache. Each fix is broadcast inside the app and published over MQTT until
     * isStop is set. The times argument is not used.
     */
    override fun doWork(times: Int) {
        Timber.d("服务已启动")

        val mLocationClient = AMapLocationClient(this)
        val mLocationOption = AMapLocationClientOption()

        // 持续定位
        mLocationOption.isOnceLocation = false
        // 设置是否使用缓存定位
        mLocationOption.isLocationCacheEnable = false
        // 设置定位间隔为 3000ms
        mLocationOption.interval = 1000 * 3
        // 设置是否返回地址信息
        mLocationOption.isNeedAddress = true
        // 设置是否开启GPS定位优先
        mLocationOption.isGpsFirst = true
        // 设置是否设备传感器的方向
        mLocationOption.isSensorEnable = true
        // 设置定位模式为高精度模式
        mLocationOption.locationMode = AMapLocationMode.Hight_Accuracy

        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)

        // 设置定位监听
        mLocationClient.setLocationListener { amapLocation ->
            if (amapLocation != null && !isStop) {
                Timber.d("========发送位置")

                sendLocationBroadcast(amapLocation)
                slmqttClient!!.publishMessage(topic, transform(amapLocation))
            }
        }

        // 启动定位
        mLocationClient.startLocation()
    }

    /**
     * Fills the shared busLocation object from one fix. The coordinates go through
     * GpsUtils.gcj02_To_Gps84, with index 0 sent as lat and index 1 as lng. A JSONException is
     * printed and whatever was put so far is still returned.
     */
    private fun transform(location: AMapLocation): String {
        try {
            busLocation.put("time", location.time)
            val xy = GpsUtils.gcj02_To_Gps84(location.latitude, location.longitude)
            busLocation.put("lat", xy[0])
            busLocation.put("lng", xy[1])
            busLocation.put("height", location.altitude.toFloat())
            // Multiplies the speed by 3.6, turning metres per second into km/h; 10 m/s is sent as
            // 36.
            busLocation.put("gps_speed", location.speed * 3.6f)
            // Sends 360 minus the bearing, so 90 becomes 270 and 0 becomes 360.
            busLocation.put("direction", 360 - location.bearing)
            busLocation.put("driverId", DriverApplication.driverId)
            busLocation.put("plat_no", plateNumber)
            busLocation.put("type", "status")
            busLocation.put("data", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return busLocation.toString()
    }

    private fun sendLocationBroadcast(aMapLocation: AMapLocation) {
        // 发广播
        val mIntent = Intent(RECEIVER_ACTION)
        // Restricting the broadcast to this package lets the not-exported locationReceiver get it.
        mIntent.setPackage(packageName)
        mIntent.putExtra("AMapLocation", aMapLocation)
        sendBroadcast(mIntent)
    }

    override fun onStop() {
        try {
            // Any exception thrown by super.onStop is printed and not rethrown.
            super.onStop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports a trip action code together with the last accepted fix and the service number; the
     * response is ignored. It is sent with 1 on the first fix and 3 when the driver ends the trip.
     */
    private fun updateStatus(action: Int) {
        val stringObjectMap = HashMap<String, Any>(5)
        stringObjectMap["action"] = action
        stringObjectMap["serviceNumberId"] = serviceNumberId
        stringObjectMap["lng"] = lng
        stringObjectMap["lat"] = lat
        stringObjectMap["location"] = desc

        HttpLoader.getDriverApiService().status(stringObjectMap)
            .compose(RxUtil.rxSchedulerHelper())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(string: String?) {}
            })
    }
}
