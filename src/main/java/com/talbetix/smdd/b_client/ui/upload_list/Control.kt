/*
 * Actions on one upload task that list rows hand back to their host.
 */
package com.talbetix.smdd.b_client.ui.upload_list

import com.talbetix.smdd.upload_lib.task.TaskInfoModel

interface Control {
    fun resume(task: TaskInfoModel)
    fun pause(task: TaskInfoModel)
    fun cancel(task: TaskInfoModel)
    fun onComplete(task: TaskInfoModel)
}
