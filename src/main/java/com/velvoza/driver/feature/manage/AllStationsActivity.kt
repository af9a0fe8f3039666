/*
 * Shows the stations of one route in a pull-to-refresh list. onCreate sets the layout and status
 * bar, builds the adapter and empty view in initData, wires the listeners, then requests the route
 * detail for the serviceNumberId intent extra. A swipe or a tap on the empty view repeats that
 * same request through onRefresh. Every response or error stops the spinner and attaches the empty
 * view before any stations are handed to the adapter.
 */
package com.velvoza.driver.feature.manage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.RouteDetail
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.ToastUtils
import kotlinx.android.synthetic.main.activity_all_stations.*
import kotlinx.android.synthetic.main.empty_view.view.*

class AllStationsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    // Placeholder for an empty station list; inflated once in initData and reused on every load.
    private lateinit var notDataView: View

    private lateinit var adapter: AllStationsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_stations)

        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .init()

        // initData has to run before routeDetails, because the request callbacks use adapter and
        // notDataView, both lateinit and created there.
        initData()
        setListeners()

        // The extra is required: the !! throws if the launching intent has no serviceNumberId.
        val serviceNumberId = intent.getStringExtra("serviceNumberId")!!
        routeDetails(serviceNumberId)
    }

    private fun setListeners() {
        srl_all_stations.setOnRefreshListener(this)
        btn_back.setOnClickListener { finish() }
    }

    private fun initData() {
        val routeName = intent.getStringExtra("routeName")
        tv_title.text = routeName

        adapter = AllStationsAdapter()
        adapter.closeLoadAnimation()
        adapter.bindToRecyclerView(rv_all_stations)
        rv_all_stations.layoutManager = LinearLayoutManager(this@AllStationsActivity)
        rv_all_stations.adapter = adapter

        // Inflated against the list's parent with attachToRoot false, so it gets that parent's
        // layout params without being added to the view hierarchy; the adapter places it.
        notDataView = layoutInflater.inflate(R.layout.empty_view, rv_all_stations.parent as ViewGroup, false)
        notDataView.tv_empty_view.text = "暂无线路"
        notDataView.iv_empty_view.setImageResource(R.drawable.ic_wushuju)
        // Tapping the placeholder retries through the same path as a swipe.
        notDataView.setOnClickListener { onRefresh() }
    }

    private fun routeDetails(serviceNumberId: String) {
        HttpLoader.getDriverApiService()
            .routeDetail(serviceNumberId)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<RouteDetail>() {
                override fun onSuccess(response: RouteDetail?) {
                    srl_all_stations.isRefreshing = false
                    // Attached on both success and error before any data is set, so the
                    // placeholder is in place whenever no stations arrive.
                    adapter.setEmptyView(notDataView)
                    if (response == null) ToastUtils.show("线路详情获取失败")
                    else adapter.setNewData(response.stations)
                }

                override fun onError(e: Throwable) {
                    srl_all_stations.isRefreshing = false
                    super.onError(e)
                    adapter.setEmptyView(notDataView)
                    ToastUtils.show("线路详情获取失败")
                }
            })
    }

    override fun onRefresh() {
        srl_all_stations.isRefreshing = true
        // The id is read from the intent again on each refresh rather than kept in a field.
        val serviceNumberId = intent.getStringExtra("serviceNumberId")!!
        routeDetails(serviceNumberId)
    }

}
