package com.talbetix.smdd.b_client.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Price input: digits with at most one decimal point and at most two digits after it. An edit that would
 * break this is dropped.
 */
class EditInputFilter : InputFilter {

    private val price = Regex("^\\d*(\\.\\d{0,2})?$")

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val text = dest ?: ""
        val result = StringBuilder(text).replace(dstart, dend, source?.subSequence(start, end)?.toString() ?: "")
        return if (price.matches(result)) null else ""
    }
}
