/*
 * Checks the driver's home screen against the test server's services and drivers: the line rows
 * with their times and icons, the empty view and its reload, the logout after a rejected profile
 * load, and the drawer entries. Several tests change the shared server data in place and restore
 * it in a finally block, so a failing assertion does not leak the change into later tests. The
 * home helper waits for both the greeting and two line rows, since the screen fills them in after
 * it starts.
 */
package com.velvoza.driver

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvoza.driver.feature.busline.RouteMapActivity
import com.velvoza.driver.feature.busline.RoutesActivity
import com.velvoza.driver.feature.cancel.CancelNoticeActivity
import com.velvoza.driver.feature.home.AboutusActivity
import com.velvoza.driver.feature.home.FeedbackActivity
import com.velvoza.driver.feature.home.HomeActivity
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.feature.manage.ManageHomeActivity
import com.velvoza.driver.feature.me.MeActivity
import com.velvoza.driver.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {

    private fun home(): HomeActivity {
        val home = start(HomeActivity::class.java).get()
        waitFor("greeting and lines") {
            // Two rows is the number of lines the signed-in driver has in the shared data. Any
            // test that changes that data must put it back before calling this.
            home.findViewById<TextView>(R.id.tv_home_greetings).text == "您好！张师傅" && rows(home.findViewById(R.id.rv_home)).size == 2
        }
        return home
    }

    @Test
    fun homeListsTheDriversLinesWithShiftsAndTimes() {
        signIn()
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.rv_home)
        val morning = rows(list)[0]
        // texts gives the row's text views in order, so this single string pins the line name,
        // both times and both end stations.
        assertEquals("科技园—梅林环线 | 07:30 | 科技园南 | 08:42 | 梅林", texts(morning).joinToString(" | "))
        // The icons are compared by the resource id each drawable was created from, which the
        // Robolectric shadow exposes.
        assertEquals(R.drawable.ic_taiyang, shadowOf(morning.findViewById<ImageView>(R.id.iv_bus_line_shift).drawable).createdFromResId)
        assertEquals(R.drawable.ic_wanban, shadowOf(rows(list)[1].findViewById<ImageView>(R.id.iv_bus_line_time_type).drawable).createdFromResId)

        // Clicking a row opens the route map with the row's service id as an extra.
        morning.performClick()
        val map = nextStarted(home)!!
        assertEquals(RouteMapActivity::class.java.name, map.component!!.className)
        assertEquals("S1", map.getStringExtra("serviceNumberId"))

        home.findViewById<View>(R.id.btn_weixiu).performClick()
        assertEquals(Intent.ACTION_DIAL, nextStarted(home)!!.action)
    }

    @Test
    fun noLinesShowsTheEmptyViewWhichReloadsLinesInTimeOrder() {
        signIn()
        // Only the signed-in driver's services are moved to another driver id. Their time types
        // are saved first so the finally block can restore both fields.
        val services = server.data.getAsJsonArray("services").map { it.asJsonObject }.filter { it["driverId"].asString == "1001" }
        val timeTypes = services.map { it["timeType"].asInt }
        services.forEach { it.addProperty("driverId", "1003") }
        try {
            val home = start(HomeActivity::class.java).get()
            val list = home.findViewById<RecyclerView>(R.id.rv_home)
            waitFor("empty view on the first load") { texts(list).contains("暂无班线计划") }
            // The services move back with each time type flipped by 1 - t, so 0 becomes 1 and 1
            // becomes 0. The line that came second in the first test must now come first, which
            // shows the reload orders lines by time type rather than keeping the earlier order.
            services.forEach { it.addProperty("driverId", "1001"); it.addProperty("timeType", 1 - it["timeType"].asInt) }
            (home.findViewById<View>(R.id.tv_empty_view).parent as View).performClick()
            waitFor("reloaded") { rows(list).size == 2 }
            assertEquals("the morning line first", "科技园—会展中心", texts(rows(list)[0])[0])
        } finally {
            services.forEachIndexed { i, it -> it.addProperty("driverId", "1001"); it.addProperty("timeType", timeTypes[i]) }
        }
    }

    @Test
    fun failedProfileLoadLogsOut() {
        signIn()
        // The server rejects this token, so the profile request fails. The screen must then clear
        // both the stored and the in-memory driver ids and go to login.
        SpUtil.putString("access_token", "not-a-token")
        val home = start(HomeActivity::class.java).get()
        waitFor("login") { nextStarted(home)?.component?.className == LoginActivity::class.java.name }
        assertEquals("", SpUtil.getString("driverId"))
        assertEquals("", DriverApplication.driverId)
    }

    @Test
    fun drawerShowsTheDriverAndOpensEachScreen() {
        signIn()
        var home = home()
        home.findViewById<View>(R.id.btn_home_my).performClick()
        assertEquals("张师傅", home.findViewById<TextView>(R.id.tv_name_drawer).text.toString())
        assertEquals("13800000001", home.findViewById<TextView>(R.id.tv_mobile_drawer).text.toString())
        val entries = mapOf(R.id.btn_balance_drawer to RoutesActivity::class.java, R.id.btn_manage_drawer to ManageHomeActivity::class.java,
            R.id.btn_feedback_drawer to FeedbackActivity::class.java, R.id.btn_aboutus_drawer to AboutusActivity::class.java,
            R.id.iv_avatar to MeActivity::class.java, R.id.btn_cancel to CancelNoticeActivity::class.java)
        // Each drawer entry is clicked in turn and matched to the screen it starts. Because
        // entries is a map, each id is checked once.
        for ((id, screen) in entries) {
            home.findViewById<View>(id).performClick()
            assertEquals(screen.name, nextStarted(home)!!.component!!.className)
        }

        home.findViewById<View>(R.id.btn_logout).performClick()
        assertTrue(home.isFinishing)
        assertEquals(LoginActivity::class.java.name, nextStarted(home)!!.component!!.className)
        assertEquals("", SpUtil.getString("access_token"))

        signIn()
        // A contractor id of 0 hides the balance entry in the drawer. The finally block sets it
        // back to 1.
        server.driverByMobile("13800000001").addProperty("contractorId", "0")
        try {
            home = home()
            home.findViewById<View>(R.id.btn_home_my).performClick()
            assertEquals(View.GONE, home.findViewById<View>(R.id.btn_balance_drawer).visibility)
        } finally {
            server.driverByMobile("13800000001").addProperty("contractorId", "1")
        }
    }
}
