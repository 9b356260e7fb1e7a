/*
 * Turns a color resource into a "#rrggbb" hex string and drops the alpha channel.
 */
package com.talbetix.smdd.b_client.utils

import android.content.Context

object ColorUtils {

    // 根据顏色id轉換顏色值
    fun changeColor(context: Context, id: Int): String {
        val str = StringBuffer()
        val color = context.resources.getColor(id)
        str.append("#")
        // Masks each channel, shifts it down and pads it to two digits; for example, 0xFF0A80FF
        // gives "#0a80ff".
        str.append(Integer.toHexString(color and 0xff0000 shr 16).padStart(2, '0')).append(Integer.toHexString(color and 0x00ff00 shr 8).padStart(2, '0')).append(Integer.toHexString(color and 0x0000ff).padStart(2, '0'))

        return str.toString()
    }

}
