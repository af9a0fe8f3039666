/*
 * Holds process-wide driver state in the companion object. The instance captured at construction
 * backs context(), and onCreate fills driverId and mobile from AppUtil before other code reads
 * them.
 */
package com.velvoza.driver

import android.app.Application
import android.content.Context

import com.velvoza.driver.bean.Me
import com.velvoza.driver.util.AppUtil

import me.jessyan.autosize.AutoSizeConfig

import timber.log.Timber

class DriverApplication : Application() {

    companion object {
        /**
         * Reading mobile or driverId before onCreate assigns them throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mobile: String
        lateinit var driverId: String
        var me: Me? = null

        private var instance: DriverApplication? = null

        fun context() : Context {
            // instance is set in init, so this can throw only if it is called before the
            // application object exists.
            return instance!!.applicationContext
        }

        // 线路编号
        private var busNumber: String = ""
        fun getBusNumber() = busNumber
        fun setBusNumber(bn: String) {
            busNumber = bn
        }

        // 运营时间id
        private var serviceNumberId: String = ""
        fun getServiceNumberId() = serviceNumberId
        fun setServiceNumberId(snId: String) {
            serviceNumberId = snId
        }
    }

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        Timber.plant(Timber.DebugTree())

        // The !! makes startup fail with NullPointerException if AppUtil returns null for either
        // value.
        driverId = AppUtil.driverId()!!
        mobile = AppUtil.mobile()!!

        AutoSizeConfig.getInstance().isExcludeFontScale = true
    }



}
