/*
 * Room converter that stores a list of files as their absolute paths joined by commas, e.g. /a/x
 * and /a/y become "/a/x,/a/y". The stored text is split on commas to rebuild the files.
 */
package com.talbetix.smdd.upload_lib.db

import androidx.room.TypeConverter
import java.io.File

class FileListConverters {
    @TypeConverter
    fun listToString(list: ArrayList<File>?): String {
        // A null or empty list is stored as "", which stringToList turns back into an empty list
        // rather than null.
        if (list.isNullOrEmpty()) return ""
        val stringBuilder = StringBuilder(list[0].absolutePath)
        for (index in 1 until list.size) {
            stringBuilder.append(",")
                .append(list[index].absoluteFile)
        }
        return stringBuilder.toString()
    }

    @TypeConverter
    fun stringToList(value: String): ArrayList<File> {
        val arrayList = ArrayList<File>()
        // 空列表保存为空字符串
        if (value.isEmpty()) return arrayList
        value.split(",").forEach {
            arrayList.add(File(it))
        }
        return arrayList
    }
}
