package com.velvoza.driver.feature.busline

/**
 * Broadcast action names for background location updates and their status.
 */
private const val RECEIVER_ACTION = "location_in_background"
private const val RECEIVER_STATUS_ACTION = "location_in_background_status"
