// Stand-in for the third-party year/month picker that drawer_date names (nothing serves it): two
// number wheels that keep the chosen year and one-based month.
package com.stub.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.NumberPicker

class YearMonthPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val year = NumberPicker(context)
    private val month = NumberPicker(context).apply { minValue = 1; maxValue = 12 }
    private val day = NumberPicker(context).apply { minValue = 1; maxValue = 31 }

    init {
        for (picker in listOf(year, month, day)) addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    var selectedYear: Int
        get() = year.value
        set(value) { year.value = value }

    var selectedMonth: Int
        get() = month.value
        set(value) { month.value = value }

    fun setYearRange(start: Int, end: Int) {
        year.minValue = start
        year.maxValue = end
    }

    fun hideDayItem() {
        day.visibility = GONE
    }

    fun setTextSize(size: Float, isDp: Boolean) {
        val px = if (isDp) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, resources.displayMetrics) else size
        if (android.os.Build.VERSION.SDK_INT >= 29) for (picker in listOf(year, month, day)) picker.textSize = px
    }

    fun setLabelTextSize(size: Float) {}
}
