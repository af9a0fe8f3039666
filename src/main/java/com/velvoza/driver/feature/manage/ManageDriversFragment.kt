/*
 * Lists a contractor's drivers in a pull-to-refresh list. onViewCreated builds the adapter and an
 * empty-state view, wires the listeners and makes the first memberList request. Every request
 * fetches page 1 with a page size of 100, so a refresh reloads the whole list instead of paging.
 * Tapping a row opens DriverInfoActivity with that Driver, and tapping the call icon opens the
 * dialer. The empty view also works as a retry control by calling onRefresh.
 */
package com.velvoza.driver.feature.manage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseFragment
import com.velvoza.driver.bean.Driver
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import kotlinx.android.synthetic.main.empty_view.view.*
import kotlinx.android.synthetic.main.fragment_manage_drivers.*

class ManageDriversFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        fun newInstance(): ManageDriversFragment {
            return ManageDriversFragment()
        }
    }

    private lateinit var adapter: ManageDriverAdapter
    private lateinit var notDataView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_manage_drivers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ManageDriverAdapter()
        adapter.closeLoadAnimation()
        adapter.bindToRecyclerView(rv_manage_driver)
        rv_manage_driver.layoutManager = LinearLayoutManager(activity)
        rv_manage_driver.adapter = adapter
        // Inflated with the list's parent so it gets layout params, but not attached here; it
        // appears only after setEmptyView hands it to the adapter.
        notDataView = layoutInflater.inflate(R.layout.empty_view, rv_manage_driver.parent as ViewGroup, false)
        notDataView.tv_empty_view.text = "暂无司机"
        notDataView.iv_empty_view.setImageResource(R.drawable.ic_wushuju)
        notDataView.setOnClickListener { onRefresh() }

        setListeners()
        memberList()
    }

    private fun setListeners() {
        srl_manage_driver.setOnRefreshListener(this)
        // Fires only for the iv_driver_call icon registered in ManageDriverAdapter. ACTION_DIAL
        // opens the dialer prefilled with the number and does not place the call.
        adapter.setOnItemChildClickListener { _, _, position ->
            val driver = adapter.getItem(position)
            val uri = Uri.parse("tel:${driver!!.mobile}")
            val intent = Intent(Intent.ACTION_DIAL, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        adapter.setOnItemClickListener { _, _, position ->
            val driver = adapter.getItem(position)
            val intent = Intent(activity, DriverInfoActivity::class.java)
            // Sent as a Parcelable under driver_info, so DriverInfoActivity shows it directly and
            // hides its replace button.
            intent.putExtra("driver_info", driver)
            startActivity(intent)
        }
    }

    override fun onRefresh() {
        // Set explicitly because onRefresh is also called from a tap on the empty view, where no
        // swipe gesture has shown the spinner.
        srl_manage_driver.isRefreshing = true
        memberList()
    }

    private fun memberList() {
        val params = HashMap<String, Any>(3)
        // Throws if DriverApplication.me or its contractorId is null.
        params["contractorId"] = DriverApplication.me?.contractorId!!
        params["pageIndex"] = "1"
        // Values are sent as strings. A contractor with more than 100 drivers shows only the first
        // 100.
        params["pageSize"] = "100"
        HttpLoader.getDriverApiService()
            .memberList(params)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<List<Driver>>() {
                override fun onSuccess(members: List<Driver>?) {
                    // A null list throws here. An empty list clears the old rows, so the empty
                    // view shows.
                    if (members!!.isEmpty()) {
                        adapter.setEmptyView(notDataView)
                    }
                    adapter.setNewData(members)
                    srl_manage_driver.isRefreshing = false
                }

                // Stops the spinner and sets the empty view without clearing the rows, so a list
                // loaded earlier stays as it was.
                override fun onError(e: Throwable) {
                    srl_manage_driver.isRefreshing = false
                    super.onError(e)
                    adapter.setEmptyView(notDataView)
                }
            })
    }

}
