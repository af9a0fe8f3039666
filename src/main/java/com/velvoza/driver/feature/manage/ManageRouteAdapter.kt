/*
 * Fills each route row from a Contractor with its name, driver name and bus number, plus an icon
 * picked by timeType. The three buttons are registered as child clicks, so ManageRoutesFragment's
 * item-child listener receives them together with the row position.
 */
package com.velvoza.driver.feature.manage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velvoza.driver.R
import com.velvoza.driver.bean.Contractor

class ManageRouteAdapter : BaseQuickAdapter<Contractor,BaseViewHolder>(R.layout.item_manage_route) {
    override fun convert(helper: BaseViewHolder?, item: Contractor?) {
        /*点击事件*/
        helper!!.addOnClickListener(R.id.btn_route_info)
        helper.addOnClickListener(R.id.btn_route_driver_info)
        helper.addOnClickListener(R.id.btn_route_vehicle_info)
        /*班线名称*/
        helper.setText(R.id.tv_route_name,item!!.name)
        /*司机名称*/
        helper.setText(R.id.tv_route_driver_name,item.driverName)
        /*车牌信息*/
        helper.setText(R.id.tv_route_bus_number,item.busNumber)
        /*设置班线的图标*/
        when (item.timeType) {
            // Only timeType 0 and 1 set an icon; other values leave the image view unchanged.
            0 -> {
                helper.setImageResource(R.id.iv_route_type, R.drawable.ic_taiyang)
            }
            1 -> {
                helper.setImageResource(R.id.iv_route_type, R.drawable.ic_yueliang)
            }
        }
    }
}
