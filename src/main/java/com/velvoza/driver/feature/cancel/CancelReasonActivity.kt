/*
 * Lets the driver pick one reason before opening the code-confirmation screen. Six checkboxes act
 * as a single-choice group. Each click handler unchecks the other five, hides the free-text field
 * and sets reason. The sixth handler instead shows the field and leaves reason as it was. The next
 * button reads reason, takes the typed text when the sixth box is checked, and opens
 * CancelConfirmActivity only if the result is non-empty.
 */
package com.velvoza.driver.feature.cancel

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.util.ToastUtils
import kotlinx.android.synthetic.main.activity_cancel_reason.*

class CancelReasonActivity : BaseActivity() {

    // Starts as the first option's text, so tapping next without touching any box still passes the
    // empty check.
    private var reason = "需要解绑手机号、邮箱"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_reason)

        ImmersionBar.with(this).run {
            fitsSystemWindows(true)
            statusBarColor(R.color.white)
            init()
        }

        btn_cancel_reason_back.setOnClickListener {
            finish()
        }
        btn_cancel_reason_next.setOnClickListener {
            // The typed text replaces reason only at tap time. With box six checked and the field
            // empty, reason becomes empty and the toast is shown.
            if (ck_cancel_reason6.isChecked) reason = et_cancel_reason_content.text.toString()
            if (TextUtils.isEmpty(reason)) {
                ToastUtils.show("请填写您的注销原因")
            } else {
                startActivity(Intent(this, CancelConfirmActivity::class.java))
            }
        }

        // A click toggles the box before this runs. Tapping an already checked box therefore
        // unchecks it but still sets reason, leaving no box checked.
        ck_cancel_reason1.setOnClickListener {
            ck_cancel_reason2.isChecked = false
            ck_cancel_reason3.isChecked = false
            ck_cancel_reason4.isChecked = false
            ck_cancel_reason5.isChecked = false
            ck_cancel_reason6.isChecked = false
            et_cancel_reason_content.visibility = View.GONE
            reason = "需要解绑手机号、邮箱"
        }
        ck_cancel_reason2.setOnClickListener {
            ck_cancel_reason1.isChecked = false
            ck_cancel_reason3.isChecked = false
            ck_cancel_reason4.isChecked = false
            ck_cancel_reason5.isChecked = false
            ck_cancel_reason6.isChecked = false
            et_cancel_reason_content.visibility = View.GONE
            reason = "注销后注册新的账号"
        }
        ck_cancel_reason3.setOnClickListener {
            ck_cancel_reason1.isChecked = false
            ck_cancel_reason2.isChecked = false
            ck_cancel_reason4.isChecked = false
            ck_cancel_reason5.isChecked = false
            ck_cancel_reason6.isChecked = false
            et_cancel_reason_content.visibility = View.GONE
            reason = "安全及隐私顾虑"
        }
        ck_cancel_reason4.setOnClickListener {
            ck_cancel_reason1.isChecked = false
            ck_cancel_reason2.isChecked = false
            ck_cancel_reason3.isChecked = false
            ck_cancel_reason5.isChecked = false
            ck_cancel_reason6.isChecked = false
            et_cancel_reason_content.visibility = View.GONE
            reason = "这是多余的账号"
        }
        ck_cancel_reason5.setOnClickListener {
            ck_cancel_reason1.isChecked = false
            ck_cancel_reason2.isChecked = false
            ck_cancel_reason3.isChecked = false
            ck_cancel_reason4.isChecked = false
            ck_cancel_reason6.isChecked = false
            et_cancel_reason_content.visibility = View.GONE
            reason = "该账号不是自己注册的"
        }
        ck_cancel_reason6.setOnClickListener {
            ck_cancel_reason1.isChecked = false
            ck_cancel_reason2.isChecked = false
            ck_cancel_reason3.isChecked = false
            ck_cancel_reason4.isChecked = false
            ck_cancel_reason5.isChecked = false
            // Reason keeps the previously chosen option's text until next reads the typed field.
            et_cancel_reason_content.visibility = View.VISIBLE
        }
    }
}
