/*
 * Collects written feedback and submits it to the driver API. onCreate applies the white status
 * bar and wires the back and submit buttons. suggest puts the button into a progress state and
 * sends the text along with fixed app and category fields. On success it marks the button
 * complete, shows a toast and closes the screen, and on failure it sets the button's error state.
 */
package com.velvoza.driver.feature.home

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout

import com.dd.processbutton.iml.ActionProcessButton
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.AppUtil
import com.velvoza.driver.util.ToastUtils

import java.util.HashMap

class FeedbackActivity : BaseActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView( R.layout.activity_feedback)
        
        val statusBar=ImmersionBar.with(this)
        statusBar.fitsSystemWindows(true)
        statusBar.statusBarColor(R.color.white)
        statusBar.init()
    
        findViewById<LinearLayout>(R.id.btn_back_feedback).setOnClickListener{finish()}
        (findViewById<ActionProcessButton>(R.id.btn_feedback_submit)).setOnClickListener{suggest()}
    }
    
    private fun  suggest(){
        // ActionProcessButton shows its in-progress look at 50, its complete look at 100 and its
        // error look at -1.
        findViewById<ActionProcessButton>(R.id.btn_feedback_submit).progress = 50
        // The capacity of 7 matches the seven fields put into the map below.
        val data:MutableMap<String, Any?> = HashMap(7)
        data["appName"] = AppUtil.appName()
        data["category"] = "企业班车"
        data["os"] = AppUtil.os()
        data["version"] = AppUtil.appVersion()
        data["score"] = ""
        data["tags"] = ""
        data["content"] = findViewById<EditText>(R.id.et_feedback)?.text.toString()
        HttpLoader
            .getDriverApiService()
            .suggest(data)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object :BaseObserver<String>(){
                override fun onSuccess(result: String?) {
                    findViewById<ActionProcessButton>(R.id.btn_feedback_submit).progress = 100
                    ToastUtils.show("反馈成功")
                    finish()
                }
    
                override fun onError(e: Throwable) {
                    // Calling super first keeps BaseObserver's own error handling before the
                    // button switches to its error state.
                    super.onError(e)
                    findViewById<ActionProcessButton>(R.id.btn_feedback_submit).progress = -1
                }
            })
    }
}
