/*
 * Verifies the signed-in driver with an SMS code, then signs them out and returns to the login
 * screen. Tapping the code button calls authorize with the stored mobile number. On success it
 * starts a 60-second countdown that keeps the button disabled. Tapping confirm checks the
 * test-account rule, shows a blocking loading popup and calls the me endpoint with the
 * application's driver id and mobile. On success it shows a confirm popup whose button runs
 * logout, which clears the stored tokens and ids and restarts the app at the login screen in a
 * fresh task.
 */
package com.velvoza.driver.feature.cancel

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.util.KeyboardUtils
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.Me
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.AppUtil
import com.velvoza.driver.util.SpUtil
import com.velvoza.driver.util.ToastUtils
import kotlinx.android.synthetic.main.activity_cancel_confirm.*

class CancelConfirmActivity : BaseActivity() {

    // Set by cancel and dismissed by either callback of its request; stays null until the first
    // confirm tap.
    private var progressDialog: BasePopupView? = null

    // Built in onCreate; authorize and onDestroy both rely on it having been assigned there.
    private lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_confirm)

        ImmersionBar.with(this).run {
            fitsSystemWindows(true)
            statusBarColor(R.color.white)
            init()
        }

        // Counts 60 s in 1 s steps. Each tick shows whole seconds by integer division, so 59400 ms
        // left shows 59.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The button stays unclickable on every tick, because authorize cleared
                // isClickable and only onFinish or a failure sets it back.
                btn_cancel_confirm_code.visibility = View.VISIBLE
                pb_cancel_confirm_code.visibility = View.GONE
                btn_cancel_confirm_code.text = "${millisUntilFinished / 1000} 秒"
            }

            override fun onFinish() {
                btn_cancel_confirm_code.visibility = View.VISIBLE
                pb_cancel_confirm_code.visibility = View.GONE
                // After a successful send, this is the only place that re-enables the button, so a
                // new code can be requested only once the 60 s have run out.
                btn_cancel_confirm_code.isClickable = true
                btn_cancel_confirm_code.text = "重新获取验证码"
            }
        }

        // The test account gets a hint about its fixed verification code
        if ("18812345678" == AppUtil.mobile()) {
            tv_cancel_confirm_tint.visibility = View.VISIBLE
        }
        tv_cancel_confirm_phone.text = AppUtil.mobile()

        btn_cancel_confirm_back.setOnClickListener {
            finish()
        }

        btn_cancel_confirm.setOnClickListener {
            KeyboardUtils.hideSoftInput(btn_cancel_confirm)
            cancel()
        }

        btn_cancel_confirm_code.setOnClickListener {
            authorize()
        }
    }

    // The button is disabled and swapped for the spinner before the request, so repeated taps
    // cannot start a second request while one is pending.
    private fun authorize() {
        btn_cancel_confirm_code.isClickable = false
        btn_cancel_confirm_code.visibility = View.GONE
        pb_cancel_confirm_code.visibility = View.VISIBLE
        HttpLoader.getDriverApiService().authorize(AppUtil.mobile())
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<Boolean>() {
                override fun onSuccess(b: Boolean?) {
                    // True means the code was sent: start the countdown and move focus to the code
                    // field. False restores the button the same way onError does.
                    if (b!!) {
                        ToastUtils.show("验证码已发送")
                        btn_cancel_confirm_code.text = "获取验证码"
                        timer.start()
                        // Focus flags are set first so that requestFocus can succeed even if the
                        // layout made the field non-focusable.
                        et_cancel_confirm_code.isFocusable = true
                        et_cancel_confirm_code.isFocusableInTouchMode = true
                        et_cancel_confirm_code.requestFocus()
                    } else {
                        btn_cancel_confirm_code.isClickable = true
                        ToastUtils.show("验证码获取失败，请重新获取")
                        btn_cancel_confirm_code.text = "重新获取验证码"
                        pb_cancel_confirm_code.visibility = View.GONE
                        btn_cancel_confirm_code.visibility = View.VISIBLE
                    }
                }

                override fun onError(e: Throwable) {
                    btn_cancel_confirm_code.isClickable = true
                    ToastUtils.show("验证码获取失败，请重新获取")
                    btn_cancel_confirm_code.text = "重新获取验证码"
                    pb_cancel_confirm_code.visibility = View.GONE
                    btn_cancel_confirm_code.visibility = View.VISIBLE
                }
            })

    }

    // Only the test account's code is checked here; for any other number the entered code is not
    // read before the request.
    private fun cancel() {
        // The test account only accepts the fixed code 12345
        if ("18812345678" == AppUtil.mobile()
            && "12345" != et_cancel_confirm_code.text.toString()
        ) {
            ToastUtils.show("测试账号验证码请填写12345即可")
            return
        }

        // Outside touches cannot dismiss the loading popup, so it blocks the screen until a
        // callback dismisses it.
        progressDialog = XPopup.Builder(this).dismissOnTouchOutside(false)
            .asLoading("提交注销信息中，请稍候").show()

        // Uses the ids held in DriverApplication, not the number shown from AppUtil.mobile(). The
        // capacity of 2 matches the two entries.
        val map = HashMap<String, Any>(2)
        map["driverId"] = DriverApplication.driverId
        map["mobile"] = DriverApplication.mobile
        HttpLoader.getDriverApiService().me(map)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<Me>() {
                override fun onSuccess(me: Me?) {
                    progressDialog?.dismiss()
                    // Only success leads on to logout; on error the driver stays on this screen
                    // and can tap confirm again.
                    cancelPopup()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    progressDialog?.dismiss()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so onTick and onFinish never touch views after destruction.
        timer.cancel()
    }

    private fun cancelPopup() {
        XPopup.Builder(this).dismissOnTouchOutside(false)
            .asConfirm(
                "您已成功提交注销申请",
                "您的帐号将在 7 天后被注销。若您在此期间再次登录，系统将自动取消注销申请。",
                "",
                "好的",
                {
                    logout()
                }, null, true
            ).show()
    }

    private fun logout() {
        // Empty strings overwrite the stored tokens and ids rather than removing the keys.
        SpUtil.putString("access_token", "")
        SpUtil.putString("refresh_token", "")
        SpUtil.putString("driverId", "")
        SpUtil.putString("mobile", "")
        // In-memory copies are cleared too, since cancel reads them from DriverApplication rather
        // than from preferences.
        DriverApplication.driverId = ""
        DriverApplication.mobile = ""
        finish()
        // CLEAR_TASK with NEW_TASK drops every activity in the task, so back cannot return to this
        // or the reason screen.
        startActivity(Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
