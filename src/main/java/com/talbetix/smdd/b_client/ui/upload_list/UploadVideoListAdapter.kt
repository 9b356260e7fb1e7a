/*
 * Binds each upload task to a row holder, giving it the shared Control and context, and clears
 * every listed task's listener on teardown.
 */
package com.talbetix.smdd.b_client.ui.upload_list

import android.content.Context
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.upload_lib.task.TaskInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter

class UploadVideoListAdapter (
        var control: Control
): BaseQuickAdapter<TaskInfoModel, UploadVideoListViewHolder>(R.layout.adapter_item_upload_list) {

    override fun convert(helper: UploadVideoListViewHolder, item: TaskInfoModel?) {
        // Null items are skipped, so that row is left unbound.
        if (item != null) {
            helper.setData(item, control, mContext)
        }
    }

    fun onDestroy() {
        // Only tasks still in data are cleared; tasks removed earlier keep their listener.
        data.forEach { task ->
            task.taskListener = null
        }
    }
}
