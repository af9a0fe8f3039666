// Stand-in for the third-party animated number view that activity_balance names (nothing serves
// it): counts up to the number it is given over the set duration, then shows that number as given.
package com.stub.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class NumberAnimTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var duration = 1000L

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setNumberString(number: String?) {
        val target = number?.toDoubleOrNull()
        if (target == null) {
            text = number
            return
        }
        ValueAnimator.ofFloat(0f, target.toFloat()).apply {
            duration = this@NumberAnimTextView.duration
            addUpdateListener {
                text = if (it.animatedFraction >= 1f) number else String.format("%.2f", it.animatedValue as Float)
            }
        }.start()
    }
}
