/*
 * Shows the driver's expenditures as a pull-to-refresh list grouped by day, for the month and
 * service number held by the host BalanceActivity. onRefresh turns on the spinner and calls
 * expenditureList, which queries the driver API. A non-empty result is regrouped by setData and
 * handed to ExpenditureAdapter. An empty result or an error clears the adapter and shows
 * notDataView instead. The first load starts from setUserVisibleHint once the fragment becomes
 * visible, and the views wired in onViewCreated must exist before any refresh runs.
 */
package com.velvoza.driver.feature.busline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseFragment
import com.velvoza.driver.bean.ExpenditureKey
import com.velvoza.driver.bean.Expenditures
import com.velvoza.driver.bean.ExpendituresData
import com.velvoza.driver.bean.ExpendituresList
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import kotlinx.android.synthetic.main.empty_view.view.*
import kotlinx.android.synthetic.main.fragment_expenditure.*

class ExpenditureFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var adapter: ExpenditureAdapter
    private var date: String? = null
    private lateinit var notDataView: View
    // Text of totalMoney from the latest non-empty response; an empty or failed load leaves the
    // previous value in place.
    private var moneyHint = "0"
    // Cleared only when a load succeeds, so a failed first load is tried again the next time the
    // fragment becomes visible.
    private var isFirst = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_expenditure, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        srl_expenditure.setOnRefreshListener(this)

        adapter = ExpenditureAdapter()
        adapter.closeLoadAnimation()
        adapter.bindToRecyclerView(rv_expenditure)

        rv_expenditure.layoutManager = LinearLayoutManager(activity)
        rv_expenditure.adapter = adapter

        // Inflated against the list's parent for its layout params but not attached; it appears
        // only once a load assigns it as the adapter's emptyView.
        notDataView = layoutInflater.inflate(R.layout.empty_view, rv_expenditure.parent as ViewGroup, false)
        notDataView.tv_empty_view.text = "还没有支出哦"
        notDataView.iv_empty_view.setImageResource(R.drawable.ic_wuzhichu)
        notDataView.setOnClickListener { onRefresh() }
    }

    private fun expenditureList() {
        val map = HashMap<String, Any>(4)
        map.put("contractorId", DriverApplication.me?.contractorId!!)
        // These casts throw unless the host activity is a BalanceActivity, which supplies the
        // month and the service number for the query.
        map.put("serviceYearMonth", (activity as BalanceActivity).date)
        map.put("day", "")
        map.put("serviceNumberId", (activity as BalanceActivity).serviceNumberId)
        HttpLoader.getDriverApiService()
                .expenditureList(map)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<Expenditures>() {
                    override fun onSuccess(expenditures: Expenditures?) {
                        srl_expenditure.isRefreshing = false
                        isFirst = false
                        if (expenditures == null || expenditures.expenditure!!.isEmpty()) {
                            // Old rows are dropped first so the empty view replaces them instead
                            // of sitting beside stale data.
                            adapter.setNewData(null)
                            adapter.emptyView = notDataView
                        } else {
                            moneyHint = expenditures.totalMoney.toString()
                            adapter.setNewData(setData(expenditures.expenditure))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        srl_expenditure.isRefreshing = false
                        adapter.setNewData(null)
                        adapter.emptyView = notDataView
                    }
                })
    }

    // Groups consecutive expenditures of the same day into one entry holding the day's total.
    private fun setData(expenditures: List<Expenditures.Expenditure?>): List<ExpendituresData>? {
        val list = ExpendituresList()
        var key = ExpenditureKey()
        var nodeList = arrayListOf<Expenditures.Expenditure>()

        if (expenditures.isNotEmpty()) {
            // Seeded with the first item's day field, the third part of the dash-split date, so
            // the first item joins the first group instead of closing an empty one.
            var currentHint = expenditures[0]!!.serviceDate!!.split("-")[2]
            var money = 0.0
            for (i in expenditures.indices) {

                val expenditure = expenditures[i]!!
                val serviceDay: String = expenditure.serviceDate!!
                val spitString = serviceDay.split("-")
                val key_hint = spitString[2]
                val key_date = spitString[1] + "." + spitString[0]
                val currentNodeMoney = expenditure.money!!

                // Only the day field is compared, and only against the previous item, so same-day
                // items that are not adjacent form separate entries. For example, amounts 10 and 5
                // on day 03 followed by 7 on day 04 yield two entries: day 03 with 15 and day 04
                // with 7.
                if (currentHint == key_hint) {
                    money += currentNodeMoney
                    nodeList.add(expenditure)
                } else {

                    key.monthYear = key_date
                    key.day = currentHint
                    key.money = money

                    val data = ExpendituresData()
                    data.key = key
                    data.value!!.addAll(nodeList)
                    list.data!!.add(data)

                    // A fresh key and a fresh list are needed because the finished entry still
                    // holds references to the old ones.
                    key = ExpenditureKey()
                    nodeList = arrayListOf()
                    nodeList.add(expenditure)
                    money = currentNodeMoney
                }

                // No later day change closes the last group, so it is flushed here after the final
                // item, whether that item joined the running group or started a new one.
                if (i == expenditures.size - 1) {
                    val data = ExpendituresData()
                    key.monthYear = key_date
                    key.day = key_hint
                    key.money = money
                    data.key = key
                    data.value!!.addAll(nodeList)
                    list.data!!.add(data)
                }

                currentHint = key_hint
            }
        }

        return list.data
    }

    companion object {
        fun newInstance(): ExpenditureFragment {
            return ExpenditureFragment()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Calls made before the fragment is attached are skipped, and once a load has succeeded,
        // later visibility changes no longer reload.
        if (isVisibleToUser && activity != null) {
            if (isFirst)
                onRefresh()
        }
    }

    override fun onRefresh() {
        srl_expenditure.isRefreshing = true
        expenditureList()
    }
}
