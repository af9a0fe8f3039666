/*
 * Mutable GPS fix of a bus. Every field has a default, so BusLocation() builds one to fill in.
 */
package com.velvoza.driver.bean

data class BusLocation(
    var lng: Double = 0.0,
    var lat: Double = 0.0,
    var gps_speed: Float = 0f,
    var height: Float = 0f,
    var direction: Float = 0f,
    var time: Long = 0,
    var plat_no: String = "",
    var driverId: String = ""
)
