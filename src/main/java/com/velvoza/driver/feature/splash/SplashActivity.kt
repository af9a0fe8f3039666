/*
 * Runs at launch to decide whether to show a privacy-consent popup, then performs a version check
 * and routes the user to login or home. The stored "version_name" acts as the gate, because it is
 * written only after a successful check. A fresh install or a new version therefore shows the
 * popup first. Agreeing runs versionCheck, and refusing closes the app. Whether the stored
 * access_token is empty decides between LoginActivity and HomeActivity, and the splash finishes on
 * either path.
 */
package com.velvoza.driver.feature.splash

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.jaychang.st.Range
import com.jaychang.st.SimpleText
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.VersionCheck
import com.velvoza.driver.feature.home.HomeActivity
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.AppUtil
import com.velvoza.driver.util.SpUtil
import com.velvoza.driver.web.WebActivity

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The privacy popup is shown until the current version has passed a version check once
        if (AppUtil.appVersion() == SpUtil.getString("version_name")) {
            versionCheck()
        } else {
            XPopup.Builder(this@SplashActivity).apply {
                // Touching outside and pressing back are both disabled, so the user must press one
                // of the two buttons to leave the popup.
                dismissOnTouchOutside(false)
                dismissOnBackPressed(false)
            }.asCustom(PrivacyPopupView(this@SplashActivity)).show()
        }
    }

    /**
     * The class is inner so its buttons can call the activity's versionCheck and finish the
     * activity.
     */
    inner class PrivacyPopupView(context: Context) : CenterPopupView(context) {
        override fun getImplLayoutId() = R.layout.popup_privacy

        @SuppressLint("CheckResult")
        override fun onCreate() {
            super.onCreate()
            val tvContent = findViewById<TextView>(R.id.tv_privacy_popup_content)
            val btnRefuse = findViewById<TextView>(R.id.btn_popup_privacy_refuse)
            val btnAgree = findViewById<TextView>(R.id.btn_popup_privacy_agree)

            // The two bracketed titles become bold coloured links that open the agreement and
            // privacy pages in WebActivity. first() styles only the first match of each title.
            tvContent.text = SimpleText.from("亲爱的用户，感谢您信任并使用星途出行！为了更好的保护您的权益，我们根据相关法律制定了 《用户协议》 和 《隐私政策》 ，请您在点击同意之前仔细阅读并充分理解相关条款。")
                .first("《用户协议》").textColor(R.color.c_00b7f8).bold().onClick(tvContent, { _: CharSequence, _: Range, _: Any ->
                    WebActivity.start(context, "http://www.app-host.example/site/wechat/ua", "星途出行用户协议")
                })
                .first("《隐私政策》").textColor(R.color.c_00b7f8).bold().onClick(tvContent, { _: CharSequence, _: Range, _: Any ->
                    WebActivity.start(context, "http://www.app-host.example/site/wechat/up", "星途出行隐私权政策")
                })

            btnRefuse.setOnClickListener {
                // Refusing saves nothing, so the popup appears again on the next launch.
                dismiss()
                this@SplashActivity.finish()
            }

            btnAgree.setOnClickListener {
                // Agreeing does not record consent by itself. Consent is remembered only when
                // versionCheck succeeds and saves the version.
                dismiss()
                versionCheck()
            }
        }
    }

    private fun versionCheck() {
        // Sends the client id, OS, app version and the fixed channel "official". The returned
        // VersionCheck is never read, because only success or failure decides what happens next.
        val params: MutableMap<String, Any> = HashMap(4)
        params["clientId"] = AppUtil.clientId()
        params["os"] = AppUtil.os()
        params["version"] = AppUtil.appVersion()
        params["channel"] = "official"

        HttpLoader.getDriverApiService()
            .versionCheck(params)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<VersionCheck?>() {
                override fun onSuccess(result: VersionCheck?) {
                    // Saving the current version here is what lets later launches of this same
                    // version skip the popup.
                    SpUtil.putString("version_name", AppUtil.appVersion())
                    if (SpUtil.getString("access_token").isNullOrEmpty()) {
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                    } else {
                        startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                    }
                    finish()
                }

                // A failed check still continues to login or home, so the app stays usable
                // offline, but the popup will show again next launch. A reply without data
                // already went through onSuccess, which finished this screen.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // This stops a second navigation when the screen is already closing.
                    if (isFinishing) return
                    if (SpUtil.getString("access_token").isNullOrEmpty()) {
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                    } else {
                        startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                    }
                    finish()
                }
            })
    }
}
