/*
 * Shows the cancellation notice page. Back finishes it, and next starts CancelReasonActivity
 * without finishing this page, so returning from the reasons page lands here again.
 */
package com.velvoza.driver.feature.cancel

import android.content.Intent
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import kotlinx.android.synthetic.main.activity_cancel_notice.*

/**
 * First page of account cancellation: what cancelling means, then on to the reasons.
 */
class CancelNoticeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_notice)

        // fitsSystemWindows keeps the layout below the status bar, which is drawn white.
        ImmersionBar.with(this).run {
            fitsSystemWindows(true)
            statusBarColor(R.color.white)
            init()
        }

        btn_cancel_notice_back.setOnClickListener { finish() }
        btn_cancel_notice_next.setOnClickListener {
            startActivity(Intent(this, CancelReasonActivity::class.java))
        }
    }
}
