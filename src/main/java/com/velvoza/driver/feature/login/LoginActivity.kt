/*
 * Signs a driver in with a phone number and an SMS code. Requesting a code locks the code button
 * and calls the authorize endpoint; on success it starts a sixty-second countdown before the
 * button works again. Logging in needs the agreement box ticked. It then sends an sms grant with
 * the client credentials, saves the returned tokens and driver identity, and calls me() to load
 * the profile. Only when that profile arrives does the screen open home and finish itself.
 */
package com.velvoza.driver.feature.login

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.jaychang.st.SimpleText
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.Me
import com.velvoza.driver.bean.User
import com.velvoza.driver.feature.home.HomeActivity
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.AppUtil
import com.velvoza.driver.util.SpUtil
import com.velvoza.driver.util.ToastUtils
import com.velvoza.driver.web.WebActivity
import android.content.Intent
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Countdown that keeps the code button locked after a successful send. It is created in
    // onCreate and cancelled in onDestroy.
    private lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init()

        // Runs 60000 ms in 1000 ms steps. For example, with 59000 ms left, onTick shows "59 秒".
        // The button becomes clickable again only in onFinish or on a failed send.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                btn_code.visibility = View.VISIBLE
                pb_code.visibility = View.GONE
                btn_code.isClickable = true
                btn_code.text = "重新获取验证码"
            }

            // Each tick swaps the spinner back to the button, because after a successful send the
            // spinner from authorize is still showing until the first tick.
            override fun onTick(millisUntilFinished: Long) {
                btn_code.visibility = View.VISIBLE
                pb_code.visibility = View.GONE
                btn_code.text = (millisUntilFinished / 1000).toString() + " 秒"
            }
        }

        btn_login.setOnClickListener {
            if (accb_login.isChecked) {
                login()
            } else {
                ToastUtils.show("请同意星途出行用户协议和隐私权政策")
            }
        }
        btn_code.setOnClickListener {
            authorize()
        }
        btn_register.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        setLoginProtocol()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so they cannot update views of a destroyed screen.
        timer.cancel()
    }

    /**
     * 发送验证码
     */
    private fun authorize() {
        val mobile = et_mobile.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show("手机号不能为空")
            return
        }

        // Locking the button and showing the spinner before the request blocks a second send while
        // one is in flight. Both failure paths below restore them.
        btn_code.isClickable = false
        btn_code.visibility = View.GONE
        pb_code.visibility = View.VISIBLE

        HttpLoader
                .getDriverApiService()
                .authorize(mobile)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<Boolean>() {

                    override fun onSuccess(response: Boolean?) {
                        if (response!!) {
                            ToastUtils.show("验证码已发送")
                            // The first tick soon overwrites this label with the remaining
                            // seconds. Focus then moves to the code field.
                            btn_code.text="获取验证码"
                            timer.start()
                            et_pwd.isFocusable=true;
                            et_pwd.isFocusableInTouchMode=true;
                            et_pwd.requestFocus()
                        } else {
                            btn_code.isClickable = true
                            ToastUtils.show("验证码获取失败，请重新获取")
                            btn_code.text = "重新获取验证码"
                            pb_code.visibility = View.GONE
                            btn_code.visibility = View.VISIBLE
                        }
                    }

                    override fun onError(e: Throwable) {
                        btn_code.isClickable = true
                        ToastUtils.show("验证码获取失败，请重新获取")
                        btn_code.text = "重新获取验证码"
                        pb_code.visibility = View.GONE
                        btn_code.visibility = View.VISIBLE
                    }
                })

    }

    /**
     * 登录
     */
    private fun login() {

        val mobile = et_mobile.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show("手机号不能为空")
            return
        }

        val pwd = et_pwd.text.toString()
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show("验证码不能为空")
            return
        }


        // The typed code travels as the password of an sms grant, with the phone number as the
        // username.
        val map = HashMap<String, Any>(5)
        map["grant_type"] = "sms"
        map["username"] = mobile
        map["password"] = pwd
        map["client_id"] = AppUtil.clientId()
        map["client_secret"] = AppUtil.clientScrect()

        // The progress value tracks the state: 50 while the request runs, 100 on success, and -1
        // on any failure here or in me().
        btn_login.progress = 50
        HttpLoader
                .getDriverApiService()
                .login(map)
                .compose(RxUtil.rxSchedulerHelper<User>(this))
                .subscribe(object : BaseObserver<User>() {

                    override fun onSuccess(user: User?) {
                        if (user != null) {
                            btn_login.progress = 100
                            // The identity is also written to DriverApplication before me() runs,
                            // because me() reads driverId and mobile from there.
                            SpUtil.putString("access_token", user.access_token!!)
                            SpUtil.putString("refresh_token", user.refresh_token!!)
                            SpUtil.putString("driverId", user.current!!.id.toString())
                            SpUtil.putString("mobile", user.current.phone!!)
                            DriverApplication.driverId = user.current.id.toString()
                            DriverApplication.mobile = user.current.phone

                            me()
                        } else {
                            btn_login.progress = -1
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        btn_login.progress = -1
                    }
                })
    }

    // Loads the profile for the identity saved by login(). If this call fails, the user stays on
    // this screen while the saved tokens remain.
    private fun me() {
        val map = HashMap<String, Any?>(2)
        map["driverId"] = DriverApplication.driverId
        map["mobile"] = DriverApplication.mobile

        HttpLoader.getDriverApiService()
                .me(map)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<Me>() {
                    override fun onSuccess(me: Me?) {
                        DriverApplication.me = me!!
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                        // Finishing removes the login screen, so going back from home does not
                        // return here.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        btn_login.progress = -1
                    }
                })
    }

    private fun setLoginProtocol() {
        // Each title is matched by its first occurrence, greyed, and made clickable to open its
        // agreement page in WebActivity under that title.
        val text = SimpleText.from("《星途出行用户协议》《星途出行隐私权政策》")
                .first("《星途出行用户协议》")
                .textColor(R.color.c_999999)
                .onClick(tv_login_protocol) { _, _, _ ->
                    WebActivity.start(this@LoginActivity, "http://www.shuttle.example/portal/wechat/ua", "星途出行用户协议")
                }
                .first("《星途出行隐私权政策》")
                .textColor(R.color.c_999999)
                .onClick(tv_login_protocol) { _, _, _ -> WebActivity.start(this@LoginActivity, "http://www.shuttle.example/portal/wechat/up", "星途出行隐私权政策") }

        tv_login_protocol.text = text
    }
}
