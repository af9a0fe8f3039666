/*
 * Runs in one of two modes, chosen by the add_driver extra. In change mode it lists the
 * contractor's drivers; tapping a row or searching a mobile number asks for confirmation, then
 * sends a change-driver request for the serviceNumberId extra. In add mode there is no list, and a
 * searched number is sent as a follow-driver request. The add button starts this same activity in
 * add mode. When either request succeeds, it returns to ManageHomeActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.velvoza.driver.feature.manage

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.Driver
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.ToastUtils
import kotlinx.android.synthetic.main.activity_change_drivers.*
import kotlinx.android.synthetic.main.empty_view.view.*

class ChangeDriversActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    // Taken from the launching intent; changeDriver asserts it is non-null.
    private var serviceNumberId: String? = null
    // True in add mode. initData sets it once and setListeners reads it, so initData must run
    // first.
    private var isAdd = false

    private lateinit var notDataView: View
    // Both are created only in change mode; add mode never assigns them.
    private lateinit var adapter: ManageDriverAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_drivers)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .init()

        initData()
        // setListeners comes after initData because it reads isAdd and, in change mode, the
        // adapter built there.
        setListeners()
    }

    private fun setListeners() {
        btn_back.setOnClickListener { finish() }
        srl_all_drivers.setOnRefreshListener(this)

        // Opens a new instance in add mode on top of this one, without passing a serviceNumberId.
        btn_add_driver.setOnClickListener {
            val intent = Intent(this, ChangeDriversActivity::class.java).putExtra("add_driver", true)
            startActivity(intent)
        }

        if (!isAdd) {
            // Row taps are bound only in change mode, since add mode never creates the adapter.
            adapter.setOnItemClickListener { _, _, position ->
                val driver = adapter.getItem(position)!!
                // The dialog shows the driver's name, but the request sends that driver's mobile.
                val dialogMsg = "确认将司机更换为 “${driver.name}” 吗？"
                AlertDialog.Builder(this)
                    .setMessage(dialogMsg)
                    .setPositiveButton("是的") { _, _ ->
                        changeDriver(driver.mobile!!)
                    }
                    .setNeutralButton("取消", null)
                    .create()
                    .show()
            }
        }

        // On the keyboard's search action the typed text is read. Empty text is ignored; otherwise
        // the mode decides whether the number is followed or becomes the new driver.
        driver_search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = v.text.toString()
                if (text.isNotEmpty()) {
                    if (isAdd) {
                        val dialogMsg = "确认添加手机号为 “${text}” 的司机吗？"
                        AlertDialog.Builder(this)
                            .setMessage(dialogMsg)
                            .setPositiveButton("是的") { _, _ ->
                                followDriver(text)
                            }
                            .setNeutralButton("取消", null)
                            .create()
                            .show()

                    } else {
                        val dialogMsg = "确认将司机更换为 “${text}” 吗？"
                        AlertDialog.Builder(this)
                            .setMessage(dialogMsg)
                            .setPositiveButton("是的") { _, _ ->
                                changeDriver(text)
                            }
                            .setNeutralButton("取消", null)
                            .create()
                            .show()
                    }
                }
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            false
        }
    }

    private fun initData() {
        serviceNumberId = intent.getStringExtra("serviceNumberId")
        isAdd = intent.getBooleanExtra("add_driver", false)

        if (isAdd) {
            tv_title.text = "添加司机"
            driver_search.hint = "输入手机号，添加司机"
            // With swipe refresh disabled, no swipe can reach onRefresh, which uses the adapter
            // this mode never creates.
            srl_all_drivers.isEnabled = false

        } else {
            tv_title.text = "全部司机"
            driver_search.hint = "都没有？从库里搜索司机"

            adapter = ManageDriverAdapter()
            adapter.closeLoadAnimation()
            adapter.bindToRecyclerView(rv_all_drivers)
            rv_all_drivers.layoutManager = LinearLayoutManager(this@ChangeDriversActivity)
            rv_all_drivers.adapter = adapter

            notDataView = layoutInflater.inflate(R.layout.empty_view, rv_all_drivers.parent as ViewGroup, false)
            notDataView.tv_empty_view.text = "暂无司机"
            notDataView.iv_empty_view.setImageResource(R.drawable.ic_wushuju)
            notDataView.setOnClickListener { onRefresh() }

            // Change mode loads the list at once, with the spinner showing.
            onRefresh()
        }
    }

    override fun onRefresh() {
        srl_all_drivers.isRefreshing = true
        memberList()
    }

    private fun memberList() {
        val params = HashMap<String, Any>(3)
        // Taken from DriverApplication.me; the !! throws if contractorId is null.
        params["contractorId"] = DriverApplication.me?.contractorId!!
        // A single request for page 1 with size 100, so at most 100 drivers are shown and no
        // further pages are fetched.
        params["pageIndex"] = "1"
        params["pageSize"] = "100"
        HttpLoader.getDriverApiService()
                .memberList(params)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<List<Driver>>() {
                    override fun onSuccess(response: List<Driver>?) {
                        // An empty response only attaches the placeholder and does not call
                        // setNewData; a non-empty one replaces the list.
                        if (response!!.isEmpty()) adapter.setEmptyView(notDataView)
                        else adapter.setNewData(response)
                        srl_all_drivers.isRefreshing = false
                    }

                    override fun onError(e: Throwable) {
                        // The spinner stops before the base error handling runs.
                        srl_all_drivers.isRefreshing = false
                        super.onError(e)
                        adapter.setEmptyView(notDataView)
                    }
                })
    }

    private fun changeDriver(mobile: String) {
        val params = HashMap<String, Any>(2)
        // Sends the intent's serviceNumberId with the chosen mobile; the !! throws when that extra
        // was absent.
        params["serviceNumberId"] = serviceNumberId!!
        params["mobile"] = mobile
        HttpLoader.getDriverApiService()
                .changeDrvier(params)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(response: String?) {
                        ToastUtils.show("操作成功")
                        val intent = Intent(this@ChangeDriversActivity, ManageHomeActivity::class.java)
                        // CLEAR_TOP finishes the activities above an existing ManageHomeActivity
                        // in the task, including this one and any add-mode instance stacked on it.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils.show("操作失败，请稍后重试")
                        super.onError(e)
                    }
                })
    }

    private fun followDriver(mobile: String) {
        val params = HashMap<String , Any>(2)
        // Only the mobile is sent; unlike changeDriver, no serviceNumberId is needed.
        params["mobile"] = mobile
        HttpLoader.getDriverApiService()
            .followDriver(params)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(response: String?) {
                    ToastUtils.show("操作成功")
                    val intent = Intent(this@ChangeDriversActivity, ManageHomeActivity::class.java)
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
