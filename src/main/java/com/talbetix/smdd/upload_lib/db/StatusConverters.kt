/*
 * Room converter between TaskStatus and its integer column. Writing stores the value from the
 * status's own getStatus, and reading maps 0 through 7 back to the matching constant.
 */
package com.talbetix.smdd.upload_lib.db

import androidx.room.TypeConverter
import com.talbetix.smdd.upload_lib.status.TaskStatus

class StatusConverters {
    @TypeConverter
    fun statusToInt(status: TaskStatus): Int{
        return status.getStatus()
    }

    @TypeConverter
    fun intToStatus(value: Int): TaskStatus{
        // Any other stored integer, such as 9 or -1, is read back as STATUS_NONE rather than
        // failing.
        return when(value){
            0->TaskStatus.STATUS_NONE
            1->TaskStatus.STATUS_PREPARE
            2->TaskStatus.STATUS_WORKING
            3->TaskStatus.STATUS_WAIT
            4->TaskStatus.STATUS_PAUSED
            5->TaskStatus.STATUS_COMPLETED
            6->TaskStatus.STATUS_ERROR
            7->TaskStatus.STATUS_REMOVED
            else -> TaskStatus.STATUS_NONE
        }
    }
}
