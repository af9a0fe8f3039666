/*
 * Immutable record pairing an optional Route summary with a non-null list of Station entries;
 * every nested property is nullable, so readers must handle absent values.
 */
package com.velvoza.driver.bean

data class RouteDetail(
    val route: Route?,
    val stations: List<Station>
){
    /**
     * No property has a default, so callers must pass each one explicitly; price is an Int while
     * presentPrice is a Double.
     */
    data class Route(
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
        val price: Int?,
        val routeId: String?,
        val routeType: Int?,
        val serviceNumberId: String?,
        val serviceStatus: Int?,
        val showPrice: Boolean?,
        val timeType: Int?
    )

    /**
     * Nothing here sorts stations by serialOrder; the list keeps the order it was given.
     */
    data class Station(
        val lat: Double?,
        val lng: Double?,
        val name: String?,
        val realImgUrl: String?,
        val routeId: String?,
        val serialOrder: Int?,
        val stationId: String?,
        val tripTime: Int?,
        val type: Int?
    )
}
