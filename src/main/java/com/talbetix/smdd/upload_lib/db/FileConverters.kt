/*
 * Room converters that store a File as its absolute path and rebuild it from that path; null stays
 * null.
 */
package com.talbetix.smdd.upload_lib.db

import androidx.room.TypeConverter
import java.io.File

class FileConverters {
    @TypeConverter
    fun fileToString(file: File?): String? {
        return file?.absolutePath
    }

    @TypeConverter
    fun stringToFile(value: String?): File? {
        return value?.let { File(it) }
    }
}
