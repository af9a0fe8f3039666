/*
 * Registers a driver with a phone number and SMS code, then loads the driver's profile and opens
 * the driver-management screen. Tapping btn_code calls authorize, which requests a code and runs a
 * 60-second countdown on the button. Tapping btn_register calls register, which sends the number,
 * code and client credentials and stores the returned tokens and ids in SpUtil and
 * DriverApplication. It then calls me, which reads those DriverApplication values and, on success,
 * opens ChangeDriversActivity and closes this screen. The countdown is created in onCreate and
 * cancelled in onDestroy.
 */
package com.velvoza.driver.feature.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.Me
import com.velvoza.driver.bean.User
import com.velvoza.driver.feature.manage.ChangeDriversActivity
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.AppUtil
import com.velvoza.driver.util.SpUtil
import com.velvoza.driver.util.ToastUtils
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    private lateinit var timer: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            statusBarColor(R.color.white)
            fitsSystemWindows(true)
        }.init()
        // Counts down 60 s in 1 s ticks. The button stays unclickable for the whole run because
        // only onFinish makes it clickable again. For example, at 42000 ms left the label becomes
        // "42 秒".
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                btn_code.visibility = View.VISIBLE
                pb_code.visibility = View.GONE
                val time = millisUntilFinished / 1000
                btn_code.text = "$time 秒"
            }

            override fun onFinish() {
                btn_code.visibility = View.VISIBLE
                pb_code.visibility = View.GONE
                btn_code.isClickable = true
                btn_code.text = "重新获取验证码"
            }
        }

        btn_back.setOnClickListener {
            finish()
        }

        btn_register.setOnClickListener {
            register()
        }
        btn_code.setOnClickListener {
            authorize()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any further onTick or onFinish calls, which would otherwise update views after the
        // activity is destroyed.
        timer.cancel()
    }

    private fun authorize() {
        val mobile = et_mobile.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show("手机号不能为空")
            return
        }


        // The button is disabled and swapped for the progress indicator before the request, so a
        // second code cannot be requested while one is pending. The false-response and error paths
        // below both restore it.
        btn_code.isClickable = false
        btn_code.visibility = View.GONE
        pb_code.visibility = View.VISIBLE

        HttpLoader.getDriverApiService().sms(mobile)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<Boolean>() {
                    override fun onSuccess(response: Boolean?) {
                        // A true response means the code was sent. The countdown starts and focus
                        // moves to et_pwd, where the code is typed. A false response or an error
                        // re-enables the button so the user can retry at once.
                        if (response!!) {
                            ToastUtils.show("验证码已发送")
                            btn_code.text = "获取验证码"
                            timer.start()
                            et_pwd.isFocusable = true
                            et_pwd.isFocusableInTouchMode = true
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

    private fun register() {
        val mobile = et_mobile.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show("手机号不能为空")
            return
        }

        // et_pwd holds the SMS code, not a password.
        val code = et_pwd.text.toString()
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空")
            return
        }

        // The request body has five entries, and "login" is sent as the string "true", not as a
        // boolean.
        val map = HashMap<String, Any>(5)
        map["phone"] = mobile
        map["code"] = code
        map["client_id"] = AppUtil.clientId()
        map["client_secret"] = AppUtil.clientScrect()
        map["login"] = "true"

        // Progress values used here are 50 while a request runs, 100 on success and -1 on any
        // failure, including a null user or a failure in me.
        btn_register.setProgress(50)

        HttpLoader.getDriverApiService().register(map)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<User>() {
                    override fun onSuccess(user: User?) {
                        if (user != null) {
                            btn_register.setProgress(100)
                            // The tokens, driver id and phone are saved in SpUtil and copied onto
                            // DriverApplication. me() builds its request from the
                            // DriverApplication copies, so these assignments must run before it is
                            // called.
                            SpUtil.putString("access_token", user.access_token!!)
                            SpUtil.putString("refresh_token", user.refresh_token!!)
                            SpUtil.putString("driverId", user.current!!.id.toString())
                            SpUtil.putString("mobile", user.current.phone!!)
                            DriverApplication.driverId = user.current.id.toString()
                            DriverApplication.mobile = user.current.phone

                            me()
                        } else {
                            btn_register.setProgress(-1)
                        }

                    }

                    override fun onError(e: Throwable) {
                        btn_register.setProgress(-1)
                    }

                })
    }

    private fun me() {
        val map = HashMap<String, Any>(2)
        map["driverId"] = DriverApplication.driverId
        map["mobile"] = DriverApplication.mobile
        // Runs only after a successful register. On success it stores the profile, then opens
        // ChangeDriversActivity with add_driver set to true. It then finishes, so Back does not
        // return to this screen.
        HttpLoader.getDriverApiService().me(map).compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<Me>() {
                    override fun onSuccess(me: Me?) {
                        DriverApplication.me = me!!
                        startActivity(Intent(this@RegisterActivity, ChangeDriversActivity::class.java).putExtra("add_driver", true))
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        // After the base handling runs, the register button is set to its failed
                        // state so the user can try again.
                        super.onError(e)
                        btn_register.setProgress(-1)
                    }
                })
    }
}
