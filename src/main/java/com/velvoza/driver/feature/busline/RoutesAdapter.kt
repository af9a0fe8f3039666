/*
 * Binds each Contractor to an item_route row with its route name, driver name and bus number.
 * timeType 0 shows the sun icon and 1 shows the moon icon; any other value leaves the image
 * unchanged.
 */
package com.velvoza.driver.feature.busline

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velvoza.driver.R
import com.velvoza.driver.bean.Contractor

class RoutesAdapter : BaseQuickAdapter<Contractor, BaseViewHolder>(R.layout.item_route) {

    override fun convert(helper: BaseViewHolder?, item: Contractor?) {
        helper!!.setText(R.id.tv_route_name, item!!.name)  //线路名称
        helper.setText(R.id.tv_route_driver_name, item.driverName)  //司机名
        helper.setText(R.id.tv_route_bus_number, item.busNumber)    //车牌号
        when (item.timeType) {
            0 -> helper.setImageResource(R.id.iv_route, R.drawable.ic_taiyang)
            1 -> helper.setImageResource(R.id.iv_route, R.drawable.ic_yueliang)
        }
    }
}
