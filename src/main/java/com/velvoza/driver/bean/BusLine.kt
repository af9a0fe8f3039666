/*
 * Data holder for one bus line's route, driver, stations, times and prices. Every property is
 * nullable, so any may be absent.
 */
package com.velvoza.driver.bean

/**
 * As a data class, its equality, hashCode and copy() cover all 23 properties.
 */
data class BusLine (
    val busId: String?,
    val busNumber: String?,
    val describe: String?,
    val driverId: String?,
    val driverMobile: String?,
    val driverName: String?,
    val firstStationId: String?,
    val firstStationName: String?,
    val firstStationTime: String?,
    val isNew: Int?,
    val lastStationId: String?,
    val lastStationName: String?,
    val lastStationTime: String?,
    val name: String?,
    val operateType: Int?,
    val presentPrice: Float?,
    val price: Float?,
    val routeId: String?,
    val routeType: Int?,
    val serviceNumberId: String?,
    val serviceStatus: Int?,
    val showPrice: Boolean?,
    val timeType: Int?
)
