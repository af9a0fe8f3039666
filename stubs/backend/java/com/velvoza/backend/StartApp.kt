// The start command's runner (Robolectric stands in for the phone): starts the fleet server
// stand-in on 127.0.0.1, launches the launcher activity resolved from the manifest as a phone's
// launcher would, and prints what the screen shows.
package com.velvoza.backend

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvoza.driver.DriverApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val server = FleetServer("stubs/backend/seed.json").start()
        System.setProperty("driver.api.base_url", server.baseUrl())
        println("[start] fleet server stand-in at ${server.baseUrl()}")
        val context = DriverApplication.context()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        println("[start] launcher activity: ${launch.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        println("[start] screen shows:")
        texts(activity.window.decorView).forEach { println("  $it") }
        server.stop()
    }
}
