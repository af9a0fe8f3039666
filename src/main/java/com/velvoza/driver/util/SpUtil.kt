/*
 * Wraps one private SharedPreferences file named by DEFAULT, fetched again on each call, with
 * typed getters and setters. Every put commits synchronously and returns whether the write
 * succeeded.
 */
package com.velvoza.driver.util

import android.content.Context
import android.content.SharedPreferences

import com.velvoza.driver.DriverApplication

object SpUtil {
    private const val DEFAULT = "driver"

    private fun getPreferences(): SharedPreferences {
        return DriverApplication.context().getSharedPreferences(DEFAULT, Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? {
        return getPreferences().getString(key, "")

    }

    fun putString(key: String, value: String): Boolean {
        return getPreferences().edit().putString(key, value).commit()
    }

    /**
     * A missing key yields -327 here and in getLong, so it cannot be told apart from a stored
     * -327.
     */
    fun getInt(key: String): Int {
        return getPreferences().getInt(key, -327)
    }

    fun putInt(key: String, value: Int): Boolean {
        return getPreferences().edit().putInt(key, value).commit()
    }

    fun getLong(key: String): Long {
        return getPreferences().getLong(key, -327)
    }

    fun putLong(key: String, value: Long): Boolean {
        return getPreferences().edit().putLong(key, value).commit()
    }

    fun putBoolean(key: String, value: Boolean): Boolean {
        return getPreferences().edit().putBoolean(key, value).commit()
    }

    /**
     * Unlike the other getters, the caller gives the fallback that is returned when the key is
     * absent.
     */
    fun getBoolean(key: String, value: Boolean): Boolean {
        return getPreferences().getBoolean(key, value)
    }


}
