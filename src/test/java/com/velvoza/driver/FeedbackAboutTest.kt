/*
 * Drives the feedback, about and edit screens against the test server that AppTest exposes. The
 * tests check what reaches the server, which toasts appear and which intents each screen starts.
 * Every test signs in before starting a screen except the last, which only opens the two edit
 * screens. The update check reads server.settings, which the about test changes and then puts back
 * in a finally block, so later tests see the version the app reports.
 */
package com.velvoza.driver

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dd.processbutton.iml.ActionProcessButton
import com.velvoza.driver.feature.home.AboutusActivity
import com.velvoza.driver.feature.home.FeedbackActivity
import com.velvoza.driver.feature.manage.EditStationActivity
import com.velvoza.driver.feature.manage.EditVehicleActivity
import com.velvoza.driver.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FeedbackAboutTest : AppTest() {

    @Test
    fun feedbackIsSentWithTheAppsDetails() {
        signIn()
        val feedback = start(FeedbackActivity::class.java).get()
        feedback.findViewById<EditText>(R.id.et_feedback).setText("座椅需要清洁")
        // The test waits for the screen to finish after the submission, and only then reads the
        // toast.
        feedback.findViewById<View>(R.id.btn_feedback_submit).performClick()
        waitFor("sent") { feedback.isFinishing }
        assertEquals("反馈成功", toast())
        val sent = server.suggestions.last()
        // The last suggestion the server stored is read field by field and joined with spaces in
        // the order content, appName, os, version. One assertion therefore covers both the typed
        // text and the app details sent with it.
        assertEquals("座椅需要清洁 示例出行司机端 android 1.1.5", listOf("content", "appName", "os", "version").joinToString(" ") { sent[it].asString })
    }

    @Test
    fun rejectedFeedbackLeavesTheScreenInItsErrorState() {
        signIn()
        val feedback = start(FeedbackActivity::class.java).get()
        // The button is clicked with no text typed. Progress -1 is the button's error state, and
        // the screen must stay open.
        feedback.findViewById<View>(R.id.btn_feedback_submit).performClick()
        waitFor("error") { feedback.findViewById<ActionProcessButton>(R.id.btn_feedback_submit).progress == -1 }
        assertEquals("反馈内容不能为空", toast())
        assertFalse(feedback.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionChecksForUpdatesAndOpensTerms() {
        signIn()
        val about = start(AboutusActivity::class.java).get()
        assertEquals("V1.1.5", about.findViewById<TextView>(R.id.tv_about_us_version_name).text.toString())
        about.findViewById<View>(R.id.btn_version_check).performClick()
        waitFor("latest") { toast() == "当前版本已是最新版本" }

        // Raising the newest version above the one the app reports makes the same button start a
        // view intent for updateUri instead of showing a toast.
        server.settings.addProperty("newestVersion", "1.2.0")
        try {
            about.findViewById<View>(R.id.btn_version_check).performClick()
            var update: Intent? = null
            waitFor("update page") { nextStarted(about)?.also { update = it } != null }
            assertEquals(Intent.ACTION_VIEW, update!!.action)
            assertEquals(server.settings["updateUri"].asString, update!!.dataString)
        } finally {
            // Restoring the setting keeps the shared server data as later tests expect it, even
            // when an assertion above fails.
            server.settings.addProperty("newestVersion", "1.1.5")
        }

        // Each click below is checked against the intent it starts, read straight after the click.
        about.findViewById<View>(R.id.btn_about_us_call).performClick()
        assertEquals("tel:400000000", nextStarted(about)!!.dataString)
        about.findViewById<View>(R.id.tv_about_us_ua).performClick()
        assertEquals(WebActivity::class.java.name, nextStarted(about)!!.component!!.className)
        about.findViewById<View>(R.id.tv_about_us_up).performClick()
        assertEquals("示例出行隐私权政策", nextStarted(about)!!.getStringExtra("title"))
        about.findViewById<View>(R.id.btn_about_us_back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun editStationAndVehicleScreensOpen() {
        assertTrue(screen(start(EditStationActivity::class.java).get()).contains("编辑站点"))
        assertTrue(screen(start(EditVehicleActivity::class.java).get()).contains("编辑车辆"))
    }
}
