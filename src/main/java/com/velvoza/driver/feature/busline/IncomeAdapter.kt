/*
 * Binds each income record to a row, showing the day and month.year taken from its dash-split
 * serviceDate next to its money, passenger, price, coupon and discount totals. Each row also has a
 * collapsible details panel. Its open state is kept in the expanded set rather than in the view,
 * and every bind restores it from there. A header tap updates the set and animates the panel, and
 * a panel that is expanding scrolls its row into view.
 */
package com.velvoza.driver.feature.busline

import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velvoza.driver.R
import com.velvoza.driver.bean.Incomes
import net.cachapa.expandablelayout.ExpandableLayout

class IncomeAdapter : BaseQuickAdapter<Incomes.Income, BaseViewHolder>(R.layout.item_income) {

    private var isFirst = true
    // Items whose details are open; rows are recycled, so each bind sets the row from this.
    private val expanded = HashSet<Incomes.Income>()

    override fun convert(helper: BaseViewHolder?, item: Incomes.Income?) {
        val serviceDate = item!!.serviceDate
        val dates = serviceDate!!.split("-")

        helper!!.setText(R.id.tv_income_day, dates[2] + "日")
        helper.setText(R.id.tv_income_month_year, dates[1] + "." + dates[0])
        helper.setText(R.id.tv_income_money, item.totalMoney.toString())
        helper.setText(R.id.tv_income_renshu, item.totalPassenger.toString())
        helper.setText(R.id.tv_income_piaojia, item.price.toString())
        helper.setText(R.id.tv_income_coupon, item.totalCoupon.toString())
        helper.setText(R.id.tv_income_week_discount, item.weekTotalDiscount.toString())

        val relativeLayout = helper.getView<RelativeLayout>(R.id.rl_income_info)
        val expandableLayout = helper.getView<ExpandableLayout>(R.id.el_income)
        expandableLayout.interpolator = OvershootInterpolator()
        // Applied without animation so a recycled row snaps to this item's state instead of
        // playing a transition left over from the previous item.
        expandableLayout.setExpanded(expanded.contains(item), false)
        expandableLayout.setOnExpansionUpdateListener { expansionFraction, state ->
            if (state == ExpandableLayout.State.EXPANDING) {
                getRecyclerView()?.smoothScrollToPosition(helper.adapterPosition)
            }
        }
        relativeLayout.setOnClickListener {
            // remove returns false when the item was absent, so this one line flips its membership
            // to match the toggle below.
            if (!expanded.remove(item)) expanded.add(item)
            expandableLayout.toggle()
        }

        // Only the first bind of position 0 auto-expands; the flag stays false afterwards, so
        // other rows start collapsed unless the user opened their item.
        if (isFirst && helper.adapterPosition == 0) {
            expanded.add(item)
            expandableLayout.toggle()
            isFirst = false
        }
    }
}
