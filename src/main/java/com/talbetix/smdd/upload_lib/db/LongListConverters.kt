/*
 * Room converter that stores a list of longs as comma-joined decimal text, e.g. [0, 1048576]
 * becomes "0,1048576". It reads the column back by splitting that text on commas.
 */
package com.talbetix.smdd.upload_lib.db

import androidx.room.TypeConverter

class LongListConverters {
    @TypeConverter
    fun listToString(list: ArrayList<Long>): String {
        if (list.isEmpty()) return ""
        val stringBuilder = StringBuilder(list[0].toString())
        for (index in 1 until list.size) {
            stringBuilder.append(",")
                .append(list[index].toString())
        }
        return stringBuilder.toString()
    }

    @TypeConverter
    fun stringToList(value: String): ArrayList<Long> {
        val arrayList = ArrayList<Long>()
        // 空列表保存为空字符串
        if (value.isEmpty()) return arrayList
        value.split(",").forEach {
            // Each part goes through toLong, so only integer text may sit between the commas.
            arrayList.add(it.toLong())
        }
        return arrayList
    }
}
