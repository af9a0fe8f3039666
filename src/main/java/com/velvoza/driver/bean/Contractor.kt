/*
 * Holds one bus service record as an immutable value: bus, driver, route, first and last station,
 * status and price fields, every one nullable.
 */
package com.velvoza.driver.bean

/**
 * As a data class, equality, hashCode, toString and copy cover all 23 properties, so two records
 * match only when every field, including each null, is equal.
 */
data class Contractor(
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
    val presentPrice: Double?,
    val price: Double?,
    val routeId: String?,
    val routeType: Int?,
    val serviceNumberId: String?,
    val serviceStatus: Int?,
    val showPrice: Boolean?,
    val timeType: Int?
)
