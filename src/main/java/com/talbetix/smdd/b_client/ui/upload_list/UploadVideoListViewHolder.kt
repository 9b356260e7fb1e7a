/*
 * Binds one upload task to a list row and keeps that row current while the task runs. setData
 * registers the holder as the task's listener, draws the cover, title, date and status, and routes
 * delete and row taps to the Control it is given. The TaskListener callbacks then rewrite the
 * status and progress text. They rely on mContext and control, which setData stores, so a callback
 * that arrives before setData sets null text and reports nothing.
 */
package com.talbetix.smdd.b_client.ui.upload_list

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.utils.getYYYYMMDDHHmmDate
import com.talbetix.smdd.upload_lib.exception.TaskException
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel
import com.talbetix.smdd.upload_lib.task.TaskListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseViewHolder

class UploadVideoListViewHolder(
    val view: View
) : BaseViewHolder(view), TaskListener {
    /**
     * The task currently bound. It is kept so a rebind can detach the previous task and onComplete
     * can report which task finished.
     */
    private var taskInfoModel: TaskInfoModel? = null
    private var mContext: Context? = null
    val TAG = "TaskListener"
    private var control: Control? = null

    /**
     * If item is null, only control is updated, and the row keeps its previous views and listener.
     */
    fun setData(item: TaskInfoModel?, con: Control, context: Context) {
        item?.let { taskInfo ->
            // The task this row showed before stops calling back into it, unless another row has
            // taken it since.
            taskInfoModel?.takeIf { it !== taskInfo && it.taskListener === this }?.taskListener = null
            taskInfoModel = taskInfo
            taskInfo.setTaskListener(this)

            mContext = context
            mContext?.apply {
                Glide.with(this).load(taskInfo.path)
                    .transform(RoundedCorners(5))
                    .into(getView<ImageView>(R.id.uploading_cover))

                // Any status not listed here leaves the status text empty.
                getView<TextView>(R.id.status).text = when (taskInfo.taskStatus) {
                    TaskStatus.STATUS_PREPARE -> getString(R.string.prepare)
                    TaskStatus.STATUS_WORKING -> getString(R.string.uploading)
                    TaskStatus.STATUS_PAUSED -> getString(R.string.pause)
                    TaskStatus.STATUS_ERROR -> getString(R.string.failed)
                    TaskStatus.STATUS_WAIT -> getString(R.string.waiting)
                    else -> ""
                }
            }
            getView<TextView>(R.id.uploading_title).text = taskInfo.name.toString()
            // A null createTime is formatted as 0L rather than skipped.
            getView<TextView>(R.id.uploading_data).text = getYYYYMMDDHHmmDate(taskInfo.createTime ?: 0L)

            getView<TextView>(R.id.status).visibility = View.VISIBLE


            // The lambda reads the control field when clicked, so it uses whichever Control was
            // stored last, including the one assigned below.
            getView<TextView>(R.id.upload_list_swipe_menu_delete_btn).setOnClickListener {
                control?.cancel(taskInfo)
            }

            getView<LinearLayout>(R.id.upload_item_layout).setOnClickListener {
                // The status is read at tap time, so the tap toggles the task's current state.
                // Working or preparing pauses it, paused or failed resumes it, and waiting or any
                // other status is ignored.
                when (taskInfo.taskStatus) {
                    TaskStatus.STATUS_WORKING, TaskStatus.STATUS_PREPARE -> {
                        control?.pause(taskInfo)
                    }
                    TaskStatus.STATUS_PAUSED, TaskStatus.STATUS_ERROR -> {
                        // Hiding the restart icon here is the only path that undoes its display in
                        // onFailed.
                        getView<ImageView>(R.id.upload_restart).visibility = View.GONE
                        control?.resume(taskInfo)
                    }
                    else -> {
                    }
                }
            }
        }
        control = con
    }


    override fun onProgress() {

    }

    override fun onWorking(percent: Float) {
        // percent is a fraction that is truncated. For example, 0.456 becomes 45 and shows as
        // "45%".
        getView<TextView>(R.id.upload_progress).text = "${(percent * 100).toInt()}%"
        getView<TextView>(R.id.upload_progress).visibility = View.VISIBLE
        getView<TextView>(R.id.status).text = mContext?.getString(R.string.uploading)
        getView<TextView>(R.id.status).visibility = View.VISIBLE
    }

    override fun onStart() {

    }

    override fun onComplete() {
        getView<TextView>(R.id.status).text = mContext?.getString(R.string.finish)
        getView<TextView>(R.id.status).visibility = View.VISIBLE
        getView<TextView>(R.id.upload_progress).visibility = View.GONE
        // Reports the task bound at callback time, which is the one this holder is listening to.
        taskInfoModel?.let {
            control?.onComplete(it)
        }
    }

    override fun onRemoved() {

    }

    override fun onPaused() {
        getView<TextView>(R.id.status).text = mContext?.getString(R.string.pause)
        getView<TextView>(R.id.status).visibility = View.VISIBLE
    }

    override fun onWaited() {
        getView<TextView>(R.id.status).text = mContext?.getString(R.string.waiting)
        getView<TextView>(R.id.status).visibility = View.VISIBLE
    }

    override fun onFailed(e: TaskException?) {
        getView<TextView>(R.id.status).text = mContext?.getString(R.string.upload_failed)
        getView<TextView>(R.id.status).visibility = View.VISIBLE
        getView<ImageView>(R.id.upload_restart).visibility = View.VISIBLE
    }
}
