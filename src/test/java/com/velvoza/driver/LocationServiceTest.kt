/*
 * Runs the location service against a real MQTT broker started in-process on a free port. A Paho
 * subscriber collects every location message, and a receiver collects the service's broadcasts.
 * Setup signs in, points the server's mqtt settings at the broker, fetches connection details
 * through the same API call the app uses, and starts the service with the trip's extras. The
 * broker and subscriber are torn down after each test. Tests feed GPS fixes through the shadow
 * location manager, then read the published messages, status reports and broadcasts, using
 * reflection on private fields to force deadlines and inspect state.
 */
package com.velvoza.driver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import com.velvoza.driver.bean.MQTTInfo
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.location.LocationService
import com.velvoza.driver.location.Utils
import com.velvoza.driver.location.mqtt.SLMQTTClient
import io.moquette.BrokerConstants
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.net.ServerSocket
import java.util.Properties
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class LocationServiceTest : AppTest() {
    private val broker = Server()
    /**
     * This is a blocking queue because messages arrive on the MQTT client's thread while the test
     * thread polls them.
     */
    private val published = LinkedBlockingQueue<JSONObject>()
    private val broadcasts = ArrayList<Intent>()
    private lateinit var subscriber: MqttClient
    private lateinit var service: ServiceController<LocationService>
    private val locationManager get() = DriverApplication.context().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun startBrokerAndService() {
        // Binding port 0 picks a free port. The socket is closed before the broker binds that
        // port, so no fixed port is needed.
        val port = ServerSocket(0).use { it.localPort }
        broker.startServer(MemoryConfig(Properties().apply {
            setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1")
            setProperty(BrokerConstants.PORT_PROPERTY_NAME, port.toString())
            setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
            setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true")
        }))
        // The service connects with the details from the mqttInfo call, so the port must be
        // written into the server's settings before that call is made below.
        server.settings.getAsJsonObject("mqtt").addProperty("port", port)
        subscriber = MqttClient("tcp://127.0.0.1:$port", "test-subscriber", MemoryPersistence())
        subscriber.connect()
        subscriber.subscribe("ebus/location") { _, message -> published.add(JSONObject(String(message.payload))) }

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts.add(intent)
            }
        }
        DriverApplication.context().registerReceiver(receiver, IntentFilter("location_in_background").apply { addAction("location_in_background_status") })
        // The GPS provider is enabled so the service's location requests on it can receive the
        // simulated fixes.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        signIn()
        // as RouteMapActivity.mqttInfo and startLocationService do
        val info: MQTTInfo = HttpLoader.getDriverApiService().mqttInfo(hashMapOf<String, Any>("plateNo" to "粤B12345", "use" to "PUB", "mqttTechType" to "APP")).blockingFirst()
        val intent = Intent(DriverApplication.context(), LocationService::class.java)
            .putExtra("MQTTInfo", info).putExtra("driverId", DriverApplication.driverId).putExtra("plateNumber", "粤B12345")
            .putExtra("serviceNumberId", "S1").putExtra("lastStationLat", 22.5700).putExtra("lastStationLng", 114.0420)
        // startCommand(0, 1) passes start id 1. The second test passes 2 and 3 to deliver further
        // starts to the same service.
        service = Robolectric.buildService(LocationService::class.java, intent).create().startCommand(0, 1)
    }

    @After
    fun stopBroker() {
        subscriber.disconnect()
        broker.stopServer()
    }

    /**
     * Each fix carries a time in milliseconds and the matching elapsed time in nanoseconds, so
     * 10_000 gives 10_000_000_000 ns. Speed 10 m/s and bearing 90 are fixed so the converted
     * values are known: 10 × 3.6 = 36 km/h.
     */
    private fun fix(time: Long, lat: Double = 22.5440, lng: Double = 113.9420) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)) // past the update interval
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.time = time; elapsedRealtimeNanos = time * 1_000_000; speed = 10f; bearing = 90f
        })
        // The condition is always true, so this call is used only for what waitFor does around its
        // check.
        waitFor { true }
    }

    private fun nextMessage(): JSONObject {
        var message: JSONObject? = null
        waitFor("MQTT message") { published.poll()?.also { message = it } != null }
        return message!!
    }

    @Test
    fun fixesArePublishedAndTheTripReported() {
        val reports = server.statusReports.size
        fix(10_000)
        val message = nextMessage()
        assertEquals("1001 粤B12345", message.getString("driverId") + " " + message.getString("plat_no"))
        assertEquals(36.0, message.getDouble("gps_speed"), 0.01) // 10 m/s in km/h
        assertEquals(270.0, message.getDouble("direction"), 0.01) // 360 - bearing 90
        // GCJ-02 to WGS-84 moves a point in Shenzhen about 0.003° north and 0.005° west
        assertEquals(22.5470, message.getDouble("lat"), 0.0002)
        assertEquals(113.9371, message.getDouble("lng"), 0.0002)
        // The first published fix also reports trip status 1 to the server and sends the
        // location_in_background broadcast.
        waitFor("status 1") { server.statusReports.size == reports + 1 }
        assertEquals(1, server.statusReports.last()["action"].asInt)
        assertEquals("location_in_background", broadcasts.last().action)

        // A fix with latitude 0 must not be published. The poll waits 300 ms for anything to
        // arrive.
        fix(20_000, lat = 0.0)
        assertEquals(null, published.poll(300, TimeUnit.MILLISECONDS))

        Thread.sleep(3200) // the estimate runs every rate (3 s) seconds
        waitFor("estimate") { true }
        // Once the estimate has run, the next message carries a data field with the estimated
        // distance and time. The status report count must still show a single status 1.
        fix(30_000)
        assertTrue(nextMessage().getString("data").matches(Regex("预估路程[0-9.]+公里，预计耗时.+")))
        assertEquals(reports + 1, server.statusReports.size)

        // Destroying the service reports status 3 and sends the status broadcast with isSuccess
        // true.
        service.destroy()
        waitFor("status 3 and release") { broadcasts.any { it.action == "location_in_background_status" } }
        assertEquals(3, server.statusReports.last()["action"].asInt)
        assertTrue(broadcasts.last().getBooleanExtra("isSuccess", false))

        // expected is cleared by reflection and checked again after more than one estimate period.
        // If the value reappeared, the estimate would still be running after destroy.
        val expected = LocationService::class.java.getDeclaredField("expected").apply { isAccessible = true }
        expected.set(service.get(), null)
        Thread.sleep(3200)
        waitFor { true }
        assertEquals("no estimate after destroy", null, expected.get(service.get()))
    }

    @Test
    fun aNewStartReplacesTheClientAndPastEachDeadlineTheTripEnds() {
        // A second start must replace the MQTT client. The first client's executor being shut down
        // shows that client was disconnected.
        val client = LocationService::class.java.getDeclaredField("slmqttClient").apply { isAccessible = true }
        val first = client.get(service.get())
        service.startCommand(0, 2)
        val executor = SLMQTTClient::class.java.getDeclaredField("executor").apply { isAccessible = true }
        assertTrue("the old client is disconnected", (executor.get(first) as ExecutorService).isShutdown)

        val deadline = LocationService::class.java.getDeclaredField("deadline").apply { isAccessible = true }
        val reports = server.statusReports.size
        for (trip in 1..2) {
            // the second start disconnects the released client a second time
            if (trip == 2) service.startCommand(0, 3)
            // Setting deadline to 1 puts it far below the fix times used, so the next fix ends the
            // trip and sends one more status broadcast. Each pass waits until that broadcast count
            // reaches its trip number.
            deadline.setLong(service.get(), 1)
            fix(10_000L * trip)
            waitFor("release $trip") { broadcasts.count { it.action == "location_in_background_status" } == trip }
        }
        // Each of the two trips must have reported status 3 once.
        assertEquals(2, server.statusReports.drop(reports).count { it["action"].asInt == 3 })
        // The close broadcast from Utils must make the service stop itself.
        DriverApplication.context().sendBroadcast(Utils.getCloseBrodecastIntent())
        waitFor("stopped") { shadowOf(service.get()).isStoppedBySelf }
    }
}
