package com.talbetix.smdd.upload_lib.ext

import java.text.NumberFormat
import java.util.Locale

/**
 * Ratio rounded to two decimals, for example 3.percent(4) gives 0.75.
 */
fun Int.percent(total: Int): Float {
    // A fixed locale keeps '.' as the decimal separator so toFloat() can parse the result
    val nf = NumberFormat.getInstance(Locale.US)
    nf.maximumFractionDigits = 2
    val format = nf.format((this.toFloat() / total.toFloat()).toDouble())
    return format.toFloat()
}
