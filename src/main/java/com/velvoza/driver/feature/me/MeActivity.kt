/*
 * Shows the signed-in driver's profile and whether their ID card, driving licence and
 * qualification photo are on file, and each of those rows opens its own edit screen when tapped.
 * On every resume it fetches the profile using the driverId and mobile held in DriverApplication.
 * It stores the reply in DriverApplication.me and then fills the views, so edits made on another
 * screen show up as soon as the user returns here.
 */
package com.velvoza.driver.feature.me

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.Me
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil

class MeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_me)
        // Sets dark status-bar icons on a white bar, and fitsSystemWindows keeps the layout
        // content below the status bar.
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            fitsSystemWindows(true)
            statusBarColor(R.color.white)
        }.init()

        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // The profile is loaded here rather than in onCreate so that statuses refresh after
        // returning from EditIdCardActivity and the other edit screens.
        me()
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // These same TextViews also show each document's status, so setData overwrites their text
        // while the click targets stay the same.
        findViewById<TextView>(R.id.idcard).setOnClickListener {
            startActivity(Intent(this@MeActivity, EditIdCardActivity::class.java))
        }
        findViewById<TextView>(R.id.drive_lic).setOnClickListener {
            startActivity(Intent(this@MeActivity, EditDriveLicActivity::class.java))
        }
        findViewById<TextView>(R.id.qualification).setOnClickListener {
            startActivity(Intent(this@MeActivity, EditQualificationActivity::class.java))
        }
    }

    private fun me() {
        // The request is a plain map with exactly two entries, so the HashMap is sized for two.
        val params: MutableMap<String, Any> = HashMap(2)
        params["driverId"] = DriverApplication.driverId
        params["mobile"] = DriverApplication.mobile
        HttpLoader.getDriverApiService()
            .me(params)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<Me?>() {
                override fun onSuccess(result: Me?) {
                    // The profile is cached app-wide before the views are rendered, so other
                    // screens can read the latest copy from DriverApplication.me.
                    DriverApplication.me = result!!
                    setData(result)
                }
    
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
    
            })
    }

    @SuppressLint("SetTextI18n")
    private fun setData(result: Me) {
        findViewById<TextView>(R.id.name).text = result.name
        findViewById<TextView>(R.id.mobile).text = result.mobile

        if (result.identityNo!!.isNotEmpty()) {
            findViewById<TextView>(R.id.idcard).text = "已认证"
            findViewById<TextView>(R.id.idcard).setTextColor(ContextCompat.getColor(this@MeActivity, R.color.c_999999))
        } else {
            findViewById<TextView>(R.id.idcard).text = "未认证"
            findViewById<TextView>(R.id.idcard).setTextColor(ContextCompat.getColor(this@MeActivity, R.color.c_666666))
        }

        if (result.drivingLicenseDate!!.isNotEmpty()) {
            findViewById<TextView>(R.id.drive_lic).text = "已认证"
            findViewById<TextView>(R.id.drive_lic).setTextColor(ContextCompat.getColor(this@MeActivity, R.color.c_999999))
        } else {
            findViewById<TextView>(R.id.drive_lic).text = "未认证"
            findViewById<TextView>(R.id.drive_lic).setTextColor(ContextCompat.getColor(this@MeActivity, R.color.c_666666))
        }

        // The qualification row is about a photo, so it uses uploaded and not-uploaded wording
        // instead of certified wording.
        if (result.photoQualification!!.isNotEmpty()) {
            findViewById<TextView>(R.id.qualification).text = "已上传"
            findViewById<TextView>(R.id.qualification).setTextColor(ContextCompat.getColor(this@MeActivity, R.color.c_999999))
        } else {
            findViewById<TextView>(R.id.qualification).text = "未上传"
            findViewById<TextView>(R.id.qualification).setTextColor(ContextCompat.getColor(this@MeActivity, R.color.c_666666))
        }
    }
}
