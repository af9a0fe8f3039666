/*
 * Binds each Driver row to its name and mobile text, and registers the call icon as a child click
 * target, which ManageDriversFragment turns into a dial intent.
 */
package com.velvoza.driver.feature.manage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velvoza.driver.R
import com.velvoza.driver.bean.Driver

class ManageDriverAdapter : BaseQuickAdapter<Driver, BaseViewHolder>(R.layout.item_manage_driver) {

    override fun convert(helper: BaseViewHolder?, item: Driver?) {
        helper!!.setText(R.id.driver_name, item!!.name)
        helper.setText(R.id.driver_mobile, item.mobile)
        helper.addOnClickListener(R.id.iv_driver_call)
    }
}
