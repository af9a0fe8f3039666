package com.velvoza.driver

import android.content.Intent
import android.widget.TextView
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.feature.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FirstLaunchTest : AppTest() {

    private fun launch(): SplashActivity {
        val context = DriverApplication.context()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return start(SplashActivity::class.java, intent).get()
    }

    @Test
    fun privacyPopupRefuseClosesAndAgreeOpensLogin() {
        var splash = launch()
        assertTrue(screen(splash).contains("《用户协议》"))
        splash.findViewById<TextView>(R.id.btn_popup_privacy_refuse).performClick()
        assertTrue(splash.isFinishing)

        splash = launch()
        splash.findViewById<TextView>(R.id.btn_popup_privacy_agree).performClick()
        var next: Intent? = null
        waitFor("login") { nextStarted(splash)?.also { next = it } != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
    }
}
