/*
 * Starts the app the way the launcher would and checks the privacy popup on the splash screen.
 * Back is ignored, refusing closes the app, and agreeing leads on to login or, with a stored
 * session, to home. The agreement is remembered across launches, so a later launch shows no popup.
 * The popup's text holds two clickable spans whose clicks open web pages.
 */
package com.velvoza.driver

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.velvoza.driver.feature.home.HomeActivity
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.feature.splash.SplashActivity
import com.velvoza.driver.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FirstLaunchTest : AppTest() {

    private fun launch(): SplashActivity {
        val context = DriverApplication.context()
        // The launch intent comes from the package manager, so the assertion fails if the
        // manifest's launcher entry stops pointing at the splash screen.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return start(SplashActivity::class.java, intent).get()
    }

    private fun agreeAndFollow(splash: SplashActivity): String {
        splash.findViewById<TextView>(R.id.btn_popup_privacy_agree).performClick()
        var next: String? = null
        // The next screen starts some time after the agree click, so the test polls until an
        // intent appears and keeps its class name.
        waitFor("next screen") { nextStarted(splash)?.also { next = it.component!!.className } != null }
        return next!!
    }

    @Test
    fun privacyPopupRefuseClosesAndAgreeOpensLogin() {
        var splash = launch()
        assertTrue(screen(splash).contains("《用户协议》"))
        splash.onBackPressedDispatcher.onBackPressed()
        assertTrue("Back does nothing while the popup shows", !splash.isFinishing && screen(splash).contains("《用户协议》"))
        splash.findViewById<TextView>(R.id.btn_popup_privacy_refuse).performClick()
        assertTrue(splash.isFinishing)

        // A launch after refusing must show the popup again. The launch after agreeing must not.
        splash = launch()
        assertTrue("popup again after refusing", screen(splash).contains("《隐私政策》"))
        assertEquals(LoginActivity::class.java.name, agreeAndFollow(splash))
        assertFalse("no popup once agreed", screen(launch()).contains("《隐私政策》"))
    }

    @Test
    fun storedTokenOpensHome() {
        signIn()
        assertEquals(HomeActivity::class.java.name, agreeAndFollow(launch()))
    }

    @Test
    fun privacyLinksOpenWebPages() {
        val splash = launch()
        val content = splash.findViewById<TextView>(R.id.tv_privacy_popup_content)
        // Exactly two spans are expected. Each onClick is called directly, and the intent it
        // starts is captured as its class name paired with its title and url extras.
        val links = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        val pages = links.map {
            it.onClick(content)
            nextStarted(splash)!!.let { page -> page.component!!.className to page.getStringExtra("title") + " " + page.getStringExtra("url") }
        }
        assertEquals(WebActivity::class.java.name, pages[0].first)
        assertEquals("星途出行用户协议 http://www.app-host.example/site/wechat/ua", pages[0].second)
        assertEquals("星途出行隐私权政策 http://www.app-host.example/site/wechat/up", pages[1].second)
    }
}
