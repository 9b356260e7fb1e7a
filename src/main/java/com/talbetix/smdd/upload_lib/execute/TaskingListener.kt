package com.talbetix.smdd.upload_lib.execute

import com.talbetix.smdd.upload_lib.task.TaskInfoModel

/**
 * Results of one task run. onError is sent for upload errors and for a failed run.
 */
interface TaskingListener {

    fun onComplete(taskInfoModel: TaskInfoModel)

    fun onError(taskInfoModel: TaskInfoModel)
}
