/*
 * Binds each expenditure entry to a row with its day, month-year and total, plus a collapsible
 * list of its reasons. The expanded set keeps which entries are open across recycling, and each
 * bind restores that state without animation before wiring the tap toggle. On the first bind of
 * position 0 that entry opens animated, and any opening row scrolls the list to it.
 */
package com.velvoza.driver.feature.busline

import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velvoza.driver.R
import com.velvoza.driver.bean.ExpendituresData
import net.cachapa.expandablelayout.ExpandableLayout

class ExpenditureAdapter : BaseQuickAdapter<ExpendituresData, BaseViewHolder>(R.layout.item_expenditure){
    /**
     * One params object is shared by every reason row.
     */
    private var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        setMargins(20, 0, 20, 20)
    }
    /**
     * Cleared only once a position-0 entry is auto-opened; binds at other positions leave it set.
     */
    private var isFirst = true
    /**
     * Items whose details are open; rows are recycled, so each bind sets the row from this.
     */
    private val expanded = HashSet<ExpendituresData>()
    override fun convert(helper: BaseViewHolder?, item: ExpendituresData?) {
        // A null helper, item, key or value throws here.
        helper!!.setText(R.id.tv_expenditure_day,item!!.key!!.day)
        helper.setText(R.id.tv_expenditure_month_year,item.key!!.monthYear)
        helper.setText(R.id.tv_expenditure_money,item.key!!.money.toString())
        val linearLayout = helper.getView<LinearLayout>(R.id.ll_expenditure_reason)
        // A recycled row still holds another entry's reason views, so they are removed before the
        // new ones are added.
        linearLayout.removeAllViews()
        item.value!!.forEach{
            val inflate = View.inflate(mContext, R.layout.item_expenditure_reason, null)
            inflate.findViewById<TextView>(R.id.tv_reason_title).text = it.expenditureType
            inflate.findViewById<TextView>(R.id.tv_reason_money).text = "¥${it.money}"
            inflate.findViewById<TextView>(R.id.tv_reason_describe).text = it.describe
            linearLayout.addView(inflate,layoutParams)
        }
        val rl_item = helper.getView<RelativeLayout>(R.id.rl_expenditure_info)
        val expandableLayout : ExpandableLayout = helper.getView(R.id.el_expenditure)
        expandableLayout.setInterpolator(OvershootInterpolator())
        expandableLayout.setExpanded(expanded.contains(item), false)
        expandableLayout.setOnExpansionUpdateListener { _, state ->
            if(state == ExpandableLayout.State.EXPANDING){
                recyclerView?.smoothScrollToPosition(helper.adapterPosition)
            }
        }
        rl_item.setOnClickListener {
            // remove returns false for a closed entry, so membership flips with the toggle; it
            // uses ExpendituresData's equals and hashCode.
            if (!expanded.remove(item)) expanded.add(item)
            // Animated, so the row passes through EXPANDING and the list scrolls to it.
            expandableLayout.toggle()
        }
        if(isFirst) {
            if (helper.adapterPosition == 0) {
                // Added before the animated toggle, so a later rebind keeps the row open.
                expanded.add(item)
                expandableLayout.toggle()
                isFirst = false
            }
        }
    }
}
