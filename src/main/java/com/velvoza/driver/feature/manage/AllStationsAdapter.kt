/*
 * Binds each station's trip time and name into a row, then picks one of four marker views from the
 * row's position: first row, last row, rows before position 6, and all later rows. The conditions
 * are tested in that order, so the first and last rows take their own markers even when their
 * position is below 6.
 */
package com.velvoza.driver.feature.manage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velvoza.driver.R
import com.velvoza.driver.bean.RouteDetail

class AllStationsAdapter : BaseQuickAdapter<RouteDetail.Station, BaseViewHolder>(R.layout.item_all_station) {

    override fun convert(helper: BaseViewHolder, item: RouteDetail.Station) {
        helper.setText(R.id.tv_station_time, "${item.tripTime}")
        helper.setText(R.id.tv_station_name, "${item.name}")

        // Each branch sets exactly one of the four marker views to true. With 8 stations: row 0
        // gets the first-station label, row 7 the end label, rows 1 to 5 the up icon and row 6 the
        // down icon. A one-station list only ever reaches the first branch.
        when {
            helper.layoutPosition == 0 -> {
                helper.setGone(R.id.tv_first_station, true)
                helper.setGone(R.id.tv_end_station, false)
                helper.setGone(R.id.iv_up_station, false)
                helper.setGone(R.id.iv_down_station, false)
            }

            helper.layoutPosition ==  data.size - 1 -> {
                helper.setGone(R.id.tv_first_station, false)
                helper.setGone(R.id.tv_end_station, true)
                helper.setGone(R.id.iv_up_station, false)
                helper.setGone(R.id.iv_down_station, false)
            }

            helper.layoutPosition < 6 -> {
                helper.setGone(R.id.tv_first_station, false)
                helper.setGone(R.id.tv_end_station, false)
                helper.setGone(R.id.iv_up_station, true)
                helper.setGone(R.id.iv_down_station, false)
            }

            else -> {
                helper.setGone(R.id.tv_first_station, false)
                helper.setGone(R.id.tv_end_station, false)
                helper.setGone(R.id.iv_up_station, false)
                helper.setGone(R.id.iv_down_station, true)
            }
        }
    }

}
