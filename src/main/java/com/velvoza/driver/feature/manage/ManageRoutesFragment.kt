/*
 * Lists the contractor's routes with swipe-to-refresh and opens the station, driver or vehicle
 * screen from each row's buttons. onViewCreated builds the adapter and the empty view first,
 * because the listeners and the first contractorList call both use them. onRefresh is the single
 * reload path for the swipe gesture, a tap on the empty view and ManageHomeActivity's onNewIntent.
 * Each reload replaces the whole list.
 */
package com.velvoza.driver.feature.manage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseFragment
import com.velvoza.driver.bean.Contractor
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil

import kotlinx.android.synthetic.main.empty_view.view.*
import kotlinx.android.synthetic.main.fragment_manage_routes.*

class ManageRoutesFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var adapter : ManageRouteAdapter
    private lateinit var notDataView : View
    companion object {
        fun newInstance(): ManageRoutesFragment {
            return ManageRoutesFragment()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_routes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ManageRouteAdapter().apply {
            // Rows appear without the adapter's load animation.
            closeLoadAnimation()
            bindToRecyclerView(rv_manage_routes)
        }
        rv_manage_routes.layoutManager = LinearLayoutManager(activity)
        rv_manage_routes.adapter = adapter
        // Inflated against the list's parent only to get layout params and not attached; it
        // appears only once a load sets it as the empty view, and tapping it reloads.
        notDataView = layoutInflater.inflate(R.layout.empty_view, rv_manage_routes.parent as ViewGroup,false).apply {
            tv_empty_view.text = "暂无线路"
            iv_empty_view.setImageResource(R.drawable.ic_wushuju)
            setOnClickListener {
                this@ManageRoutesFragment.onRefresh()
            }
        }
        setListeners()
        contractorList()

    }

    private fun setListeners() {
        srl_manage_routes.setOnRefreshListener(this)
        // Position indexes the adapter's current data; every branch forwards serviceNumberId, and
        // the route branch also adds the route name.
        adapter.setOnItemChildClickListener{ _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.btn_route_info -> {
                    (item!!.serviceNumberId).also { serviceNumberId ->
                        startActivity(Intent(activity, AllStationsActivity::class.java).apply {
                            putExtra("serviceNumberId", serviceNumberId)
                            putExtra("routeName", item.name)
                        })
                    }
                }
                R.id.btn_route_driver_info -> {
                    startActivity(Intent(activity, DriverInfoActivity::class.java).apply {
                        putExtra("driver_id", item!!.driverId)
                        putExtra("serviceNumberId", item.serviceNumberId)
                    })
                }
                R.id.btn_route_vehicle_info -> {
                    startActivity(Intent(activity, ChangeVehicleActivity::class.java).apply {
                        putExtra("serviceNumberId", item!!.serviceNumberId)
                    })
                }
            }
        }
    }

    override fun onRefresh() {
        // The spinner is turned on here because callers other than the swipe gesture do not show
        // it themselves.
        srl_manage_routes.isRefreshing = true
        contractorList()
    }

    private fun contractorList() {
        // Always asks for page 1 with size 100, both sent as strings, so at most 100 routes are
        // requested; the capacity of 3 fits the three keys.
        val body = kotlin.collections.HashMap<String, Any>(3).apply {
            put("contractorId", DriverApplication.me?.contractorId!!)
            put("pageIndex","1")
            put("pageSize","100")
        }
        // Results arrive through BaseObserver, whose onSuccess or onError below updates the list
        // and the spinner.
        HttpLoader.getDriverApiService().contractorList(body)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<List<Contractor>>(){
                    override fun onSuccess(t: List<Contractor>?) {
                        // An empty result clears any earlier rows, so the empty view shows.
                        if (t!!.isEmpty()) {
                            adapter.setEmptyView(notDataView)
                        }
                        adapter.setNewData(t)
                        srl_manage_routes.isRefreshing = false
                    }
                    // On failure the earlier rows stay; the empty view is set but shows only if
                    // the list is already empty.
                    override fun onError(e: Throwable) {
                        srl_manage_routes.isRefreshing = false
                        super.onError(e)
                        adapter.emptyView = notDataView
                    }
                })
    }

}
