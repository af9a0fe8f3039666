/*
 * Lists the routes of the logged-in contractor in a pull-to-refresh list and opens BalanceActivity
 * for the tapped route. contractorList requests the first page of up to 100 routes and either
 * fills the adapter or shows an empty placeholder. A swipe, or a tap on that placeholder, calls
 * onRefresh, which shows the spinner and runs the same request.
 */
package com.velvoza.driver.feature.busline

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.Contractor
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import kotlinx.android.synthetic.main.activity_routes.*

class RoutesActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var adapter: RoutesAdapter
    private lateinit var notDataView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_routes)
        ImmersionBar.with(this).apply {
            fitsSystemWindows(true)
            statusBarColor(R.color.white)
            init()
        }
        swf_routes.setOnRefreshListener(this)
        adapter = RoutesAdapter()
        // The adapter is bound to the RecyclerView before the first load, so the response can set
        // data and the empty view on it.
        adapter.bindToRecyclerView(rv_routes)
        rv_routes.layoutManager = LinearLayoutManager(this)
        rv_routes.adapter = adapter
        // The first load runs without turning the spinner on; only onRefresh shows it.
        contractorList()  //获取线路列表
        adapter.setOnItemClickListener { adapter, _, position ->   //点击线路item 进入该线路的余额收入页
            val contractor = adapter.data[position] as Contractor
            // Passes the route's serviceNumberId and name as extras to the income and balance
            // screen.
            startActivity(Intent(this, BalanceActivity::class.java)
                    .putExtra("serviceNumberId", contractor.serviceNumberId)
                    .putExtra("name", contractor.name))
        }
        btn_routes_back.setOnClickListener { finish() }
        val parent = rv_routes.parent as ViewGroup
        // The parent is passed only for layout params; the adapter shows this view when the list
        // is empty.
        notDataView = layoutInflater.inflate(R.layout.empty_view, parent, false)
        notDataView.findViewById<TextView>(R.id.tv_empty_view).text = "暂无线路"
        notDataView.findViewById<ImageView>(R.id.iv_empty_view).setImageResource(R.drawable.ic_wushuju)
        notDataView.setOnClickListener { onRefresh() }
    }

    override fun onRefresh() {
        swf_routes.isRefreshing = true
        contractorList()
    }


    // Requests page "1" with page size "100", so at most 100 routes are listed. contractorId uses
    // !! and throws when no user is stored.
    private fun contractorList() {
        val map = HashMap<String, Any?>(3)
        map["contractorId"] = DriverApplication.me?.contractorId!!
        map["pageIndex"] = "1"
        map["pageSize"] = "100"
        HttpLoader.getDriverApiService()
                .contractorList(map)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object :BaseObserver<List<Contractor>>(){
                    override fun onSuccess(data: List<Contractor>?) {
                        // A null list throws on the !!, and an empty list shows the placeholder
                        // instead of setting new data.
                        if (data!!.isEmpty()){
                            adapter.setEmptyView(notDataView)
                        }else{
                            adapter.setNewData(data)
                        }
                        swf_routes.isRefreshing = false
                    }

                    override fun onError(e: Throwable) {
                        // On failure the spinner stops and the placeholder is shown, and tapping
                        // it retries.
                        swf_routes.isRefreshing = false
                        super.onError(e)
                        adapter.setEmptyView(notDataView)
                    }
                })
    }
}
