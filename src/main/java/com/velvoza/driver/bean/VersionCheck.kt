/*
 * Holds client id, OS, new and forced version strings, and update URI.
 */
package com.velvoza.driver.bean

data class VersionCheck(
    val clientId: String?,
    val forceVersion: String?,
    val newVersion: String?,
    val os: String?,
    val updateUri: String?
)
