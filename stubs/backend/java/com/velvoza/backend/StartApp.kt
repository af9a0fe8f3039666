// The start command's runner (Robolectric stands in for the phone): starts the fleet server
// stand-in on 127.0.0.1, launches the launcher activity resolved from the manifest as a phone's
// launcher would, and prints what the screen shows.
package com.velvoza.backend

import android.app.Activity
import com.velvoza.driver.AppTest
import com.velvoza.driver.DriverApplication
import org.junit.Test

class StartApp : AppTest() {

    @Test
    fun start() {
        println("[start] fleet server stand-in at ${server.baseUrl()}")
        val context = DriverApplication.context()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        println("[start] launcher activity: ${launch.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        val activity = start(Class.forName(launch.component!!.className) as Class<Activity>, launch).get()
        println("[start] screen shows:")
        texts(activity.window.decorView).forEach { println("  $it") }
    }
}
