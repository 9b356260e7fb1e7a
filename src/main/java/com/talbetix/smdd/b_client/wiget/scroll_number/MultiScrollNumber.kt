/*
 * One TextView shows the value. setNumber records the target at once, and a one-second
 * ValueAnimator interpolates the shown text from the previous target.
 */
package com.talbetix.smdd.b_client.wiget.scroll_number

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale

/**
 * A number shown with two decimals that rolls from the previous value up (or down) to the new one.
 */
class MultiScrollNumber @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val numberText = TextView(context)

    private var number = 0.0

    private var animator: ValueAnimator? = null

    init {
        addView(numberText)
        // Shows 0.00 until the first setNumber.
        numberText.text = format(number)
    }

    fun setTextFont(typeface: Typeface) {
        numberText.typeface = typeface
    }

    //字号，单位 sp
    fun setTextSize(size: Int) {
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun setNumber(target: Double) {
        // Cancels a running roll first. The new roll starts from the last target, not from the
        // value on screen.
        animator?.cancel()
        val from = number
        number = target
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ROLL_DURATION
            addUpdateListener {
                // At fraction 0.5 of a roll from 2.00 to 5.00, this shows 3.50.
                numberText.text = format(from + (target - from) * (it.animatedValue as Float))
            }
            start()
        }
    }

    /**
     * Locale.US keeps the dot as the decimal separator on every device.
     */
    private fun format(value: Double) = String.format(Locale.US, "%.2f", value)

    companion object {
        private const val ROLL_DURATION = 1000L
    }
}
