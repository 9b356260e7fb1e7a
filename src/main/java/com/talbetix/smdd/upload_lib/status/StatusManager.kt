/*
 * Contract for reporting a task's status changes and handling task exceptions.
 */
package com.talbetix.smdd.upload_lib.status

import com.talbetix.smdd.upload_lib.exception.TaskException
import com.talbetix.smdd.upload_lib.task.TaskInfoModel

interface StatusManager {
    //状态 更新
    fun onStatusChanged(taskInfoModel: TaskInfoModel)

    //异常 处理
    fun handleException(exception: TaskException)
}
