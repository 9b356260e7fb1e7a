/*
 * Builds the minus, count and plus views in code. Both taps go through the num setter, which
 * clamps the value and redraws the count.
 */
package com.talbetix.smdd.b_client.wiget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Number stepper for the count of share codes: "-" and "+" change [num], which never drops below 1.
 */
class CountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val numText = TextView(context)

    var num: Int = 1
        set(value) {
            // Example: num is 1, and minus asks for 0, so 1 is kept. There is no upper bound.
            field = if (value < 1) 1 else value
            numText.text = field.toString()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val minus = TextView(context).apply {
            text = "-"
            setPadding(24, 8, 24, 8)
            setOnClickListener { num-- }
        }
        val plus = TextView(context).apply {
            text = "+"
            setPadding(24, 8, 24, 8)
            setOnClickListener { num++ }
        }
        // The initial value does not pass through the setter, so the text is set here.
        numText.text = num.toString()
        addView(minus)
        addView(numText)
        addView(plus)
    }
}
