/*
 * Drives the About Us screen. onCreate styles the status bar, shows the app version, and wires
 * buttons that close the screen, open the phone dialer, open two web pages through WebActivity, or
 * run versionCheck. versionCheck posts the client id, OS, version and channel to the driver API.
 * From the reply it either shows a toast or passes the returned update address to whatever app
 * handles ACTION_VIEW.
 */
package com.velvoza.driver.feature.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.VersionCheck
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.AppUtil
import com.velvoza.driver.util.ToastUtils
import com.velvoza.driver.web.WebActivity

import java.util.HashMap

public class AboutusActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView( R.layout.activity_aboutus)
    
    // ImmersionBar options take effect only when init() is called, so init() has to come last.
    // fitsSystemWindows keeps the layout below the white status bar.
    val statusBar=ImmersionBar.with(this)
    statusBar.fitsSystemWindows(true)
    statusBar.statusBarColor(R.color.white)
    statusBar.init()

    findViewById<LinearLayout>(R.id.btn_about_us_back).setOnClickListener{ finish() }

    findViewById<TextView>(R.id.btn_about_us_call).setOnClickListener({
      // ACTION_DIAL only fills in the number in the dialer and the user still places the call, so
      // no call permission is needed.
      val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400000000"))
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent)
    })

    findViewById<RelativeLayout>(R.id.btn_version_check).setOnClickListener{ versionCheck() }

    // The label is the app version with a V in front, so version 2.3.1 shows as V2.3.1.
    findViewById<TextView>(R.id.tv_about_us_version_name).text = "V" + AppUtil.appVersion()

    findViewById<TextView>(R.id.tv_about_us_ua).setOnClickListener {
      WebActivity.start(this, "http://www.driver-portal.example/app/wechat/ua", "示例出行用户协议")
    }

    findViewById<TextView>(R.id.tv_about_us_up).setOnClickListener {
      WebActivity.start(this, "http://www.driver-portal.example/app/wechat/up", "示例出行隐私权政策")
    }
  }

  private fun versionCheck(){
    val data: MutableMap<String, Any> = HashMap(4)
    data["clientId"] = AppUtil.clientId()
    data["os"] = AppUtil.os()
    data["version"] = AppUtil.appVersion()
    data["channel"] = "official"
    HttpLoader.getDriverApiService().versionCheck(data)
        .compose(RxUtil.rxSchedulerHelper(this))
        .subscribe(object : BaseObserver<VersionCheck>() {
          override fun onSuccess(result: VersionCheck?) {
            // A missing or empty updateUri means there is no newer build. The result itself is
            // asserted non-null, so a null body throws here instead of reaching either branch.
            if (result!!.updateUri.isNullOrEmpty()) {
              ToastUtils.show("当前版本已是最新版本")
            } else {
              val uri = Uri.parse(result.updateUri)
              val intent = Intent(Intent.ACTION_VIEW, uri)
              startActivity(intent)
            }
          }
        })
  }
}
