/*
 * Loads the income list for the host BalanceActivity's selected month and service number, shows it
 * in a pull-to-refresh list and pushes the total back to the activity through refreshTotal. A load
 * starts from onRefresh, which runs when the view is created, on a swipe, on a tap of the empty
 * view, and when the page becomes visible before any load has succeeded. Each response callback
 * stops the spinner, replaces the list data and reports a total, which is "0" whenever there is
 * nothing to show. The fragment must be hosted by BalanceActivity, because every request and
 * callback casts its activity to that type.
 */
package com.velvoza.driver.feature.busline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseFragment
import com.velvoza.driver.bean.Incomes
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import kotlinx.android.synthetic.main.fragment_income.*

class IncomeFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private var date: String? = null
    // Holds the last successful total as text, so it is what refreshTotal receives on success.
    private var moneyHint: String? = "0"
    private lateinit var adapter: IncomeAdapter
    private lateinit var notDataView: View
    // Stays true until the first successful response, whether that response holds income or is
    // empty. Because a failed load leaves it true, setUserVisibleHint keeps retrying each time the
    // page is shown.
    private var isFirst = true

    companion object {
        fun newInstance(): IncomeFragment {
            return IncomeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_income, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        srl_income.setOnRefreshListener(this)
        adapter = IncomeAdapter()
        // Turns off the adapter's item load animation, so rows appear without it on every refresh.
        adapter.closeLoadAnimation()
        adapter.bindToRecyclerView(rv_income)
        rv_income.layoutManager = LinearLayoutManager(activity)
        rv_income.adapter = adapter
        // The first load is started here; notDataView is inflated just below and is only read
        // inside the response callbacks.
        onRefresh()
        val parent = rv_income.parent as ViewGroup
        // The parent is passed only so the view gets matching layout params; attachToRoot is false
        // because the adapter places this view itself as its empty view.
        notDataView = layoutInflater.inflate(R.layout.empty_view, parent, false)
        notDataView.findViewById<TextView>(R.id.tv_empty_view).text = "还没有收入哦"
        notDataView.findViewById<ImageView>(R.id.iv_empty_view).setImageResource(R.drawable.ic_wushouru)
        // Tapping the empty placeholder retries the request with the same month and service
        // number.
        notDataView.setOnClickListener { onRefresh() }
    }


    // Builds the query from the host activity's current date and serviceNumberId, so changing the
    // month in BalanceActivity and then calling onRefresh reloads the matching data. The !! on
    // contractorId throws if no user is stored in DriverApplication.me.
    private fun incomeList() {
        val map = HashMap<String, Any?>(4)
        map["contractorId"] = DriverApplication.me?.contractorId!!
        map["serviceYearMonth"] = (activity as BalanceActivity).date
        map["day"] = ""
        map["serviceNumberId"] = (activity as BalanceActivity).serviceNumberId
        HttpLoader.getDriverApiService()
                .incomeList(map)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<Incomes>() {
                    override fun onSuccess(t: Incomes?) {
                        srl_income.isRefreshing = false
                        // Only a non-null response with a non-empty income list counts as data; a
                        // null response or an empty list takes the else branch with the empty view
                        // and a total of "0".
                        if (t != null && t.income!!.isNotEmpty()) {
                            // The total is turned into a string, e.g. a totalMoney of 125.5
                            // becomes "125.5", and is then handed to the activity header.
                            moneyHint = "${t.totalMoney}"
                            adapter.setNewData(t.income)
                            (activity as BalanceActivity).refreshTotal(moneyHint)
                            isFirst = false
                        } else {
                            // The empty view is set before the data is cleared, so the adapter has
                            // it ready when the list becomes empty.
                            adapter.setEmptyView(notDataView)
                            adapter.setNewData(null)
                            (activity as BalanceActivity).refreshTotal("0")
                            isFirst = false
                        }
                    }

                    // On failure the list is cleared and the total reset to "0", but isFirst is
                    // left unchanged, so the next time the page is shown it loads again.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        srl_income.isRefreshing = false
                        adapter.setNewData(null)
                        (activity as BalanceActivity).refreshTotal("0")
                        adapter.setEmptyView(notDataView)
                    }
                })
    }


    override fun onRefresh() {
        // The spinner is switched on here because onRefresh is also called from code, not only by
        // a swipe gesture; every response path switches it off again.
        srl_income.isRefreshing = true
        incomeList()
    }


    // Reloads when the page becomes visible and no load has succeeded yet. The activity null check
    // skips calls made before the fragment is attached.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && activity != null) {
            if (isFirst) {
                onRefresh()
            }
        }

    }
}
