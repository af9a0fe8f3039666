/*
 * Bottom popup that picks a year and month, days hidden, starting at the current month within the
 * last five years. OK hands the pick to BalanceActivity.dateChange and closes the popup.
 */
package com.velvoza.driver.feature.busline

import android.content.Context
import com.lxj.xpopup.core.BottomPopupView
import com.velvoza.driver.R
import java.util.Calendar
import kotlinx.android.synthetic.main.drawer_date.view.*

class DateDrawer(context: Context) : BottomPopupView(context) {
    // Cast to BalanceActivity on OK, so any other context throws there.
    var activity = context
    override fun onCreate() {
        super.onCreate()
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        dpv_date.setTextSize(30f, true)
        dpv_date.setLabelTextSize(20f)
        dpv_date.hideDayItem()
        dpv_date.setYearRange(year-5,year)
        dpv_date.selectedYear = year
        dpv_date.selectedMonth = month

        btn_ok.setOnClickListener {
            (activity as BalanceActivity).dateChange(dpv_date.selectedYear,dpv_date.selectedMonth)
            dismiss()
        }
    }
    override fun getImplLayoutId(): Int = R.layout.drawer_date

}
