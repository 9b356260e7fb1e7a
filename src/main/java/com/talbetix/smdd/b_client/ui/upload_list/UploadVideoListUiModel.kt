/*
 * One update for the list: a full task list, a cancelled task, or both.
 */
package com.talbetix.smdd.b_client.ui.upload_list

import com.talbetix.smdd.upload_lib.task.TaskInfoModel

data class UploadVideoListUiModel (
        val tasks: List<TaskInfoModel>? = null,
        val cancelTask: TaskInfoModel? = null
)
