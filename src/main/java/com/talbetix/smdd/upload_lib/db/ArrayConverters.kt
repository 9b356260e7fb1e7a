/*
 * Room converter that stores a string array as one comma-joined column, e.g. ["a","b"] becomes
 * "a,b". An empty array is stored as "" and is read back as null, not as an empty array.
 */
package com.talbetix.smdd.upload_lib.db

import android.text.TextUtils
import androidx.room.TypeConverter

class ArrayConverters {
    @TypeConverter
    fun arrayToString(array: Array<String>): String {
        if (array.isEmpty()) return ""
        val stringBuilder = StringBuilder(array[0])
        for (index in 1 until array.size) {
            stringBuilder.append(",")
                .append(array[index])
        }
        return stringBuilder.toString()
    }

    @TypeConverter
    fun stringToArray(value: String): Array<String>? {
        return if (TextUtils.isEmpty(value)) null else value.split(",").toTypedArray()
    }
}
