/*
 * Room database holding the tasks entity at schema version 1. Its registered converters let the
 * status, array, file and list fields be stored as columns.
 */
package com.talbetix.smdd.upload_lib.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.talbetix.smdd.upload_lib.task.TaskInfoModel

@Database(entities = [TaskInfoModel::class], version = 1, exportSchema = false)
@TypeConverters(ArrayConverters::class, FileConverters::class, FileListConverters::class, LongListConverters::class, StatusConverters::class)
abstract class TaskDatabase : RoomDatabase() {
    abstract fun taskInfoDao(): TasksDao
}
