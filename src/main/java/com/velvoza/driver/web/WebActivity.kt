/*
 * Opens a page whose URL and title travel as the url and title extras. start builds that intent.
 */
package com.velvoza.driver.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

/**
 * Shows one web page under a title bar with a back button.
 */
class WebActivity : BaseActivity() {

    companion object {
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, WebActivity::class.java)
                .putExtra("url", url)
                .putExtra("title", title)
            // Starting from a non-activity context such as the application needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true).init()
        tv_web_title.text = intent.getStringExtra("title")
        btn_web_back.setOnClickListener { finish() }
        // The url extra must be present: without it the !! throws during onCreate. A missing title
        // only leaves the title text empty.
        web_view.loadUrl(intent.getStringExtra("url")!!)
    }
}
