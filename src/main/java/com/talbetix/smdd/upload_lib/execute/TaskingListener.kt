package com.talbetix.smdd.upload_lib.execute

import com.talbetix.smdd.upload_lib.task.TaskInfoModel

/**
 * Results of one task run. onError is sent only for upload errors, not for a thrown TaskException.
 */
interface TaskingListener {

    fun onComplete(taskInfoModel: TaskInfoModel)

    fun onError(taskInfoModel: TaskInfoModel)
}
