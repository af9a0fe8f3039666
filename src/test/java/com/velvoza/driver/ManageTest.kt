/*
 * Exercises the manage screens against the test server: the routes list with its station, driver
 * and vehicle buttons, replacing a route's driver and vehicle, and the drivers page with calling,
 * details and adding by mobile. Screens that finish their work start ManageHomeActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. backToManage checks that intent and delivers it to the existing manage
 * controller through newIntent, as happens for an instance already on the stack. Changes to the
 * shared services and drivers data are undone in finally blocks.
 */
package com.velvoza.driver

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velvoza.driver.bean.Driver
import com.velvoza.driver.feature.manage.AllStationsActivity
import com.velvoza.driver.feature.manage.ChangeDriversActivity
import com.velvoza.driver.feature.manage.ChangeVehicleActivity
import com.velvoza.driver.feature.manage.DriverInfoActivity
import com.velvoza.driver.feature.manage.ManageHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class ManageTest : AppTest() {

    /**
     * Each row becomes one string of its text views joined with spaces, so whole rows can be
     * compared at once.
     */
    private fun rowTexts(list: RecyclerView) = rows(list).map { texts(it).joinToString(" ") }

    /** Waits for the screen to send the user back to ManageHomeActivity and delivers that intent. */
    private fun backToManage(activity: android.app.Activity, manage: ActivityController<ManageHomeActivity>) {
        var back: Intent? = null
        waitFor("back to manage") { nextStarted(activity)?.also { back = it } != null }
        assertEquals(ManageHomeActivity::class.java.name, back!!.component!!.className)
        assertTrue(back!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        manage.newIntent(back)
    }

    @Test
    fun manageRoutesStationsDriverReplacementAndVehicle() {
        signIn()
        val manage = start(ManageHomeActivity::class.java)
        val list = manage.get().findViewById<RecyclerView>(R.id.rv_manage_routes)
        waitFor("routes") { rows(list).size == 3 }
        // The first route row shows its name, plate and driver, followed by the labels of its
        // three buttons.
        assertEquals("科技园—梅林环线 粤B12345 张师傅 站点 司机 车辆", rowTexts(list)[0])

        rows(list)[0].findViewById<View>(R.id.btn_route_info).performClick()
        // The intent started by the station button is used to start the station screen itself.
        val stations = start(AllStationsActivity::class.java, nextStarted(manage.get())).get()
        assertEquals("科技园—梅林环线", stations.findViewById<TextView>(R.id.tv_title).text.toString())
        val stationList = stations.findViewById<RecyclerView>(R.id.rv_all_stations)
        // The route has 19 stations. The first and last rows each show an index, a marker and the
        // station name.
        waitFor("stations") { rows(stationList).size == 19 }
        assertEquals("0 起 科技园南", rowTexts(stationList)[0])
        assertEquals("72 终 梅林", rowTexts(stationList)[18])

        rows(list)[0].findViewById<View>(R.id.btn_route_driver_info).performClick()
        val info = start(DriverInfoActivity::class.java, nextStarted(manage.get())).get()
        waitFor("driver") { info.findViewById<TextView>(R.id.name).text == "张师傅" }
        info.findViewById<View>(R.id.btn_replace_driver).performClick()
        val change = start(ChangeDriversActivity::class.java, nextStarted(info)).get()
        val drivers = change.findViewById<RecyclerView>(R.id.rv_all_drivers)
        // At least three rows are needed so that the second row exists to be picked.
        waitFor("drivers") { rows(drivers).size >= 3 }
        val s1 = server.data.getAsJsonArray("services")[0].asJsonObject
        try {
            // Picking the second driver and confirming writes driver 1002 into the first service,
            // and the manage list then shows that driver after its reload. The finally block puts
            // driver 1001 and the plate back.
            rows(drivers)[1].performClick()
            confirm()
            backToManage(change, manage)
            assertEquals("1002", s1["driverId"].asString)
            waitFor("reloaded") { rowTexts(list)[0].contains("李师傅") }

            // After returning to manage, the change screen is still usable. An unknown mobile
            // shows the generic failure toast, and the latest toast is the server's message.
            search(change, "13000000000")
            waitFor("failure") { ShadowToast.showedToast("操作失败，请稍后重试") }
            assertEquals("司机不存在", toast())

            rows(list)[0].findViewById<View>(R.id.btn_route_vehicle_info).performClick()
            val vehicle = start(ChangeVehicleActivity::class.java, nextStarted(manage.get())).get()
            // Searching a plate on the vehicle screen replaces the route's vehicle and returns to
            // manage, where the row shows the new plate.
            search(vehicle, "粤B99999")
            backToManage(vehicle, manage)
            waitFor("new plate") { rowTexts(list)[0].contains("粤B99999") }
        } finally {
            s1.addProperty("driverId", "1001")
            s1.addProperty("busNumber", "粤B12345")
        }
    }

    @Test
    fun manageDriversCallInfoAndAddByMobile() {
        signIn()
        val manage = start(ManageHomeActivity::class.java)
        manage.get().findViewById<ViewPager>(R.id.vp_manage).currentItem = 1
        val list = manage.get().findViewById<RecyclerView>(R.id.rv_manage_driver)
        // The drivers page is page 1 of the view pager, and it lists three drivers for this
        // contractor.
        waitFor("drivers") { rows(list).size == 3 }
        assertEquals("李师傅 13800000002", rowTexts(list)[1])

        rows(list)[1].findViewById<View>(R.id.iv_driver_call).performClick()
        assertEquals("tel:13800000002", nextStarted(manage.get())!!.dataString)
        rows(list)[1].performClick()
        val opened = nextStarted(manage.get())!!
        assertEquals("李师傅", opened.getParcelableExtra<Driver>("driver_info")!!.name)
        val info = start(DriverInfoActivity::class.java, opened).get()
        // These labels show the driver's state for each document. The replace button is hidden
        // when the details are opened from the drivers list.
        assertEquals("李师傅 13800000002 已认证 已认证 已上传", listOf(R.id.name, R.id.mobile, R.id.idcard, R.id.drive_lic, R.id.qualification)
            .joinToString(" ") { info.findViewById<TextView>(it).text })
        assertEquals(View.GONE, info.findViewById<View>(R.id.btn_replace_driver).visibility)

        // The newcomer is a copy of an existing driver with a new id, mobile, name and contractor,
        // and with no ID number. It is therefore not listed until added, and then shows as
        // unverified.
        val newcomer = server.driverByMobile("13800000003").deepCopy().apply {
            addProperty("id", "1009"); addProperty("mobile", "13800000009"); addProperty("name", "赵师傅"); addProperty("contractorId", "C9")
            remove("identityNo")
        }
        server.data.getAsJsonArray("drivers").add(newcomer)
        // Recreating the screen checks that the list loads again to the same three rows, without
        // the newcomer.
        manage.recreate()
        val restored = manage.get().findViewById<RecyclerView>(R.id.rv_manage_driver)
        waitFor("drivers after recreation") { rows(restored).size == 3 }
        try {
            manage.get().findViewById<View>(R.id.btn_manage_add_driver).performClick()
            val add = start(ChangeDriversActivity::class.java, nextStarted(manage.get())).get()
            // An unregistered mobile is refused with a toast before the known one is added.
            search(add, "13700000000")
            waitFor("unknown mobile") { toast() == "该手机号未注册" }
            search(add, "13800000009")
            backToManage(add, manage)
            waitFor("added") { rowTexts(restored).contains("赵师傅 13800000009") }
            rows(restored)[rowTexts(restored).indexOf("赵师傅 13800000009")].performClick()
            val added = start(DriverInfoActivity::class.java, nextStarted(manage.get())).get()
            assertEquals("no ID number on file", "未认证", added.findViewById<TextView>(R.id.idcard).text.toString())
        } finally {
            // Removing the copy restores the shared drivers array.
            server.data.getAsJsonArray("drivers").remove(newcomer)
        }
    }
}
