/*
 * Shows a driver's name and phone, plus whether identity, licence and qualification data are
 * present, using two optional inputs from the launching intent. A Driver parcel under driver_info
 * is shown at once and hides the replace button. A non-empty driver_id starts a driverInfo
 * request, and a non-null result overwrites the field and is shown again through setData. If both
 * inputs are given, the parcel shows first and the fetched driver then replaces it.
 */
package com.velvoza.driver.feature.manage

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.Driver
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import kotlinx.android.synthetic.main.activity_driver_info.*

class DriverInfoActivity : BaseActivity() {

    // Holds whichever Driver was set last, from the intent or from the network. setData reads only
    // this field.
    private var driver: Driver? = null
    private var driverId: String? = null
    private var serviceNumberId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_info)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .init()
        setListeners()

        if (intent != null) {
            driver = intent.getParcelableExtra<Parcelable>("driver_info") as? Driver
            if (driver != null) {
                // The button is hidden only when a parcel arrived, so a driver loaded only by id
                // keeps the replace button visible.
                btn_replace_driver.visibility = View.GONE
                setData()
            }
            // Read whether or not a parcel was present, so a single intent can supply both
            // sources.
            driverId = intent.getStringExtra("driver_id")
            serviceNumberId = intent.getStringExtra("serviceNumberId")
            if (!driverId.isNullOrEmpty()) {
                driverInfo()
            }
        }
    }

    private fun setListeners() {
        // Forwards the serviceNumberId read in onCreate, which may be null if the extra was
        // missing.
        btn_replace_driver.setOnClickListener {
            val intent = Intent(this, ChangeDriversActivity::class.java)
            intent.putExtra("serviceNumberId", serviceNumberId)
            startActivity(intent)
        }
        btn_back.setOnClickListener { finish() }
    }

    private fun setData() {
        if (driver != null) {
            name.text = driver!!.name
            mobile.text = driver!!.mobile
            // A null or empty field counts as unverified.
            if (!driver!!.identityNo.isNullOrEmpty()) {
                idcard.text = "已认证"
                idcard.setTextColor(ContextCompat.getColor(this, R.color.c_999999))
            } else {
                idcard.text = "未认证"
                idcard.setTextColor(ContextCompat.getColor(this, R.color.c_666666))
            }
            // Licence status depends only on whether a licence date string is present, using the
            // same null-or-empty rule. Grey c_999999 marks done and darker c_666666 marks missing.
            if (!driver!!.drivingLicenseDate.isNullOrEmpty()) {
                drive_lic.text = "已认证"
                drive_lic.setTextColor(ContextCompat.getColor(this, R.color.c_999999))
            } else {
                drive_lic.text = "未认证"
                drive_lic.setTextColor(ContextCompat.getColor(this, R.color.c_666666))
            }
            // Qualification shows uploaded or not uploaded depending on whether a photo value is
            // present.
            if (!driver!!.photoQualification.isNullOrEmpty()) {
                qualification.text = "已上传"
                qualification.setTextColor(ContextCompat.getColor(this, R.color.c_999999))
            } else {
                qualification.text = "未上传"
                qualification.setTextColor(ContextCompat.getColor(this, R.color.c_666666))
            }
        }
    }

    private fun driverInfo() {
        HttpLoader.getDriverApiService()
            .driverInfo(driverId)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<Driver>() {
                override fun onSuccess(driver: Driver?) {
                    // A null body is ignored, so the parcel's data, if any, stays on screen.
                    if (driver != null) {
                        this@DriverInfoActivity.driver = driver
                        setData()
                    }
                }

                // This override does not call super.onError and shows nothing, so a failed fetch
                // leaves the screen showing the parcel's data or the layout defaults.
                override fun onError(e: Throwable) {
                }
            })
    }
}
