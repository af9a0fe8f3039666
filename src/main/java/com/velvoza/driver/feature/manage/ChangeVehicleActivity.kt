/*
 * Lets the user change the vehicle plate on a service number. At creation it reads the
 * serviceNumberId extra from the intent. When the search action fires in the input field, a dialog
 * asks the user to confirm the typed plate. Only the positive button calls changeBus, which sends
 * serviceNumberId and the plate to the driver API. On success it shows a toast and goes back to
 * ManageHomeActivity, and on failure it shows a retry toast and passes the error on to
 * BaseObserver.
 */
package com.velvoza.driver.feature.manage

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.ToastUtils
import kotlinx.android.synthetic.main.activity_change_vehicle.*

class ChangeVehicleActivity : BaseActivity() {

    // Set once in initData from the intent. If the extra is absent it stays null, and changeBus
    // then throws at the !! dereference.
    private var serviceNumberId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_vehicle)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .init()

        initData()
        setListeners()
    }

    private fun setListeners() {
        btn_back.setOnClickListener { finish() }
        // Only the IME search action opens the dialog, and an empty field still asks with an empty
        // plate. Returning false leaves the action unconsumed, so the keyboard's default handling
        // still runs.
        driver_search.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val busNumber = textView.text.toString()
                val msg = "确认将车牌更换为 “$busNumber” 吗？"
                AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton("是的") { _, _ ->
                        changeBus(busNumber)
                    }
                    .setNeutralButton("取消", null)
                    .create().show()
            }
            return@setOnEditorActionListener false
        }
    }

    private fun initData() {
        serviceNumberId = intent.getStringExtra("serviceNumberId")
    }

    private fun changeBus(busNumber: String) {
        val params = HashMap<String, Any>(2)
        // Both values go into the request map as they are, and no trimming or format check is done
        // on the plate.
        params["serviceNumberId"] = serviceNumberId!!
        params["busNumber"] = busNumber
        HttpLoader.getDriverApiService()
            .changeBus(params)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(bus: String?) {
                    ToastUtils.show("操作成功")
                    val intent = Intent(this@ChangeVehicleActivity,
                        ManageHomeActivity::class.java)
                    // With CLEAR_TOP, if ManageHomeActivity is already in the back stack, the
                    // activities above it (this one included) are finished, so a second home
                    // screen is not stacked.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }

                override fun onError(e: Throwable) {
                    ToastUtils.show("操作失败，请稍后重试")
                    super.onError(e)
                }
            })
    }

}
