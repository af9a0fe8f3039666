/*
 * Checks how the app keeps its session: an expired access token is refreshed so HomeActivity still
 * loads the greeting, a forged token or a driver status of 0 or 2 clears the session and starts
 * LoginActivity in a new task, and TokenInterceptor lets a 404 without a status envelope reach the
 * caller.
 */
package com.velvoza.driver

import android.content.Intent
import android.widget.TextView
import com.velvoza.driver.feature.home.HomeActivity
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.feature.me.MeActivity
import com.velvoza.driver.http.interceptor.TokenInterceptor
import com.velvoza.driver.util.SpUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SessionTest : AppTest() {

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() {
        // The one-second lifetime covers only this signIn; finally restores 7200 even if signIn
        // throws, so later sign-ins get long-lived tokens.
        server.settings.addProperty("tokenLifetimeSeconds", 1)
        try {
            signIn()
        } finally {
            server.settings.addProperty("tokenLifetimeSeconds", 7200)
        }
        // 1100 ms outlasts the one-second lifetime, so the stored token has expired when
        // HomeActivity makes its first call.
        Thread.sleep(1100)
        val expired = SpUtil.getString("access_token")
        val home = start(HomeActivity::class.java).get()
        waitFor("greeting") { home.findViewById<TextView>(R.id.tv_home_greetings).text == "您好！张师傅" }
        assertNotEquals(expired, SpUtil.getString("access_token"))
        assertTrue(server.lastApiVersion!!.startsWith("YOUR_CLIENT_ID_android_1.1.5_UUID_"))
    }

    @Test
    fun invalidUnreviewedOrDisabledAccountLogsOut() {
        val driver = server.driverByMobile("13800000001")
        val breakers = listOf({ SpUtil.putString("access_token", "forged") }, { driver.addProperty("status", 0) }, { driver.addProperty("status", 2) })
        for (breakSession in breakers) {
            signIn()
            breakSession()
            start(MeActivity::class.java)
            var login: Intent? = null
            waitFor("logout") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { login = it } != null }
            // Status goes back to 1 before the asserts, so the next pass's signIn sees an enabled
            // driver.
            driver.addProperty("status", 1)
            assertEquals("", SpUtil.getString("access_token"))
            assertEquals(LoginActivity::class.java.name, login!!.component!!.className)
            assertTrue(login!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            assertEquals("", DriverApplication.mobile)
        }
    }

    @Test
    fun aReplyWithoutStatusPassesThroughTheTokenCheck() {
        val client = OkHttpClient.Builder().addInterceptor(TokenInterceptor()).build()
        // Swapping /api/ for /files/ sends the call off the JSON API to a file path this test
        // never uploaded.
        val missing = Request.Builder().url(server.baseUrl().replace("/api/", "/files/none.jpg")).build()
        assertEquals(404, client.newCall(missing).execute().code)
    }
}
