/*
 * Reads app metadata from the package manager and driver or device values from the SpUtil
 * preference store, creating and saving a device id the first time one is asked for. appVersion
 * and appName return an empty string when the lookup throws.
 */
package com.velvoza.driver.util

import android.content.pm.PackageManager
import android.text.TextUtils

import com.velvoza.driver.DriverApplication
import com.velvoza.driver.bean.Me

import java.util.UUID

object AppUtil {

    fun appVersion(): String {
        return try {
            DriverApplication.context().packageManager.getPackageInfo(DriverApplication.context().packageName,
                    0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    fun appName(): String {
        return try {
            // Gets the label resource id from the installed package info, then turns it into text
            // through the app resources; any exception along the way yields an empty string.
            val labelRes = DriverApplication.context().packageManager.getPackageInfo(
                    DriverApplication.context().packageName, 0).applicationInfo.labelRes
            DriverApplication.context().resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    fun deviceId(): String? {
        var deviceId = SpUtil.getString("deviceId")
        // SpUtil.getString returns "" for a missing key, so isEmpty catches the first call; saving
        // the new id makes later calls return the same value.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "UUID_" + UUID.randomUUID().toString()
            SpUtil.putString("deviceId", deviceId)
        }

        return deviceId
    }

    fun driverId(): String? {
        return SpUtil.getString("driverId")
    }

    fun mobile(): String? {
        return  SpUtil.getString("mobile")
    }

    fun me(): Me? {
        return  GsonUtils.fromJson(SpUtil.getString("me"), Me::class.java)
    }

    fun clientId(): String {
        return "YOUR_CLIENT_ID"
    }

    fun clientScrect(): String {
        return "YOUR_CLIENT_SECRET"
    }

    fun os(): String {
        return "android"
    }




}
