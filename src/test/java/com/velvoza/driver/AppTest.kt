package com.velvoza.driver

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.velvoza.backend.FleetServer
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.util.AppUtil
import com.velvoza.driver.util.SpUtil
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Runs the app under Robolectric against one fleet server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * Lazy in the companion, so one server starts per test JVM. The property must be set
         * before the first getRetrofitBuilder call, because that call reads it.
         */
        val server: FleetServer by lazy {
            FleetServer("stubs/backend/seed.json").start().also { System.setProperty("driver.api.base_url", it.baseUrl()) }
        }
    }

    /**
     * Touching server in each test instance forces the start before any test code runs.
     */
    init {
        server
    }

    /** Runs the main looper until the condition holds, for requests answered on other threads. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        // The deadline is 15 s. The looper is idled before each check so main-thread callbacks
        // posted from io threads have run.
        val deadline = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            // A 20 ms pause between checks lets background requests progress.
            Thread.sleep(20)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent ?: Intent(DriverApplication.context(), type)).setup()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Signs the driver in through the app's API client, storing the session as LoginActivity does. */
    fun signIn(mobile: String = "13800000001") {
        val api = HttpLoader.getDriverApiService()
        // blockingFirst waits on the test thread, so signIn returns only after every request has
        // answered.
        api.authorize(mobile).blockingFirst()
        val user = api.login(hashMapOf<String, Any>("grant_type" to "sms", "username" to mobile,
            "password" to server.smsCode(mobile), "client_id" to AppUtil.clientId(), "client_secret" to AppUtil.clientScrect())).blockingFirst()
        SpUtil.putString("access_token", user.access_token!!)
        SpUtil.putString("refresh_token", user.refresh_token!!)
        val id = user.current!!.id.toString()
        SpUtil.putString("driverId", id)
        SpUtil.putString("mobile", mobile)
        // driverId must be set before the me call, because that call sends it.
        DriverApplication.driverId = id
        DriverApplication.mobile = mobile
        DriverApplication.me = api.me(hashMapOf<String, Any>("driverId" to DriverApplication.driverId, "mobile" to mobile)).blockingFirst()
    }

    /** Runs the block while the server answers every request of the driver with 服务器内部错误. */
    fun serverFailing(mobile: String, block: () -> Unit) {
        // Putting an empty object in place of the driver's record makes the server fail that
        // driver's requests. finally restores the record even if the block or the wait throws.
        val drivers = server.data.getAsJsonArray("drivers")
        val i = drivers.asList().indexOf(server.driverByMobile(mobile))
        val record = drivers.set(i, com.google.gson.JsonObject())
        try {
            block()
            // This waits for the error toast so the failing request ends before the record is put
            // back.
            waitFor("server error") { toast() == "服务器内部错误" }
        } finally {
            drivers.set(i, record)
        }
    }

    /** The list's row views after a layout pass. */
    fun rows(list: androidx.recyclerview.widget.RecyclerView): List<View> {
        // A fixed 1080×4000 pass lays out rows without a window. Rows below 4000 px are not
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Presses the positive button of the latest dialog. */
    fun confirm() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the looper once so work posted by the click has run.
        waitFor { true }
    }

    /** Types the text into the screen's search box, sends the search action and confirms. */
    fun search(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.driver_search).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        confirm()
    }

    /** Every text the view tree shows, in order. */
    fun texts(view: View): List<String> = when {
        // Views that are not visible are skipped together with their children.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screen(activity: Activity): String = texts(activity.window.decorView).joinToString(" | ")
}
