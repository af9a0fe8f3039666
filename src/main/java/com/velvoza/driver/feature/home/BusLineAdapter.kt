/*
 * Binds each BusLine to an item_bus_line row in a BaseQuickAdapter list. convert sets the shift
 * icons from timeType, fills in the line name and the first and last stations with their times cut
 * to HH:mm, and registers the departure button as a child click for the adapter's listener. It
 * also combines the shared calendar's date with the first departure time and parses that through
 * dateFormat. The result is used to test whether the current time falls inside a window around
 * that departure.
 */
package com.velvoza.driver.feature.home

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velvoza.driver.R
import com.velvoza.driver.bean.BusLine

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

public class BusLineAdapter : BaseQuickAdapter<BusLine, BaseViewHolder>( R.layout.item_bus_line) {

  private val dateFormat = SimpleDateFormat("yyyyMMdd HH:mm", Locale.CHINA)
  private val calendar = Calendar.getInstance(Locale.CHINA)

  protected override fun convert(helper: BaseViewHolder?, item: BusLine?) {
    val nowMilli = System.currentTimeMillis()
    val month = calendar.get(Calendar.MONTH) + 1
    // Today's date combined with the first station's departure time
    val dateStr = calendar.get(Calendar.YEAR).toString() +
        (if (month < 10) "0$month" else month.toString()) +
            calendar.get(Calendar.DATE) +
            ' ' +
            item!!.firstStationTime!!.substring(0, 5)
    // firstStationTime must be non-null and at least five characters long, otherwise substring
    // throws before parsing starts.
    val startMilliseconds = dateFormat.parse(dateStr)!!.time
    // Only timeType values 0 and 1 set icons, and any other value leaves both images unchanged.
    when (item.timeType) {
      0 -> {
        helper!!.setImageResource(R.id.iv_bus_line_shift, R.drawable.ic_taiyang)
        helper.setImageResource(R.id.iv_bus_line_time_type, R.drawable.ic_zaoban)
      }
      1 -> {
        helper!!.setImageResource(R.id.iv_bus_line_shift, R.drawable.ic_yueliang)
        helper.setImageResource(R.id.iv_bus_line_time_type, R.drawable.ic_wanban)
      }
    }
    // The window runs from 30 minutes before the first departure to 180 minutes after it, with
    // both ends included. For example, a 07:30 start gives a window from 07:00 to 10:30.
    val range = startMilliseconds - 30 * 60 * 1000..startMilliseconds + 180 * 60 * 1000
    val departureBtn = helper!!.getView<TextView>(R.id.btn_bus_line_action)
    if (nowMilli > range.last || nowMilli < range.first) {
      departureBtn.visibility = View.GONE
    } else {
      departureBtn.visibility = View.GONE
    }
    helper.setText(R.id.tv_bus_line_name, item.name)
    helper.setText(R.id.tv_bus_line_first_station_name, item.firstStationName)
    helper.setText(R.id.tv_bus_line_first_station_time, item.firstStationTime!!.substring(0, 5))
    helper.setText(R.id.tv_bus_line_last_station_name, item.lastStationName)
    helper.setText(R.id.tv_bus_line_last_station_time, item.lastStationTime!!.substring(0, 5))

    helper.addOnClickListener(R.id.btn_bus_line_departure)
  }
}
