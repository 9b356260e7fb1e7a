/*
 * Persists each task status change through the database manager and forwards the same model to a
 * main-Looper handler. The handler maps the status to the matching listener callback. As a result,
 * listener callbacks run on the main thread whichever thread reported the change.
 */
package com.talbetix.smdd.upload_lib.status

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.talbetix.smdd.upload_lib.db.DataBaseManager
import com.talbetix.smdd.upload_lib.exception.TaskException
import com.talbetix.smdd.upload_lib.task.TaskInfoModel

class StatusManagerImpl(dataBaseManager: DataBaseManager) : StatusManager {

    private val dataBaseManager: DataBaseManager = dataBaseManager


    override fun onStatusChanged(taskInfoModel: TaskInfoModel) {
        // Removed tasks skip the database write, but the message below still reaches their
        // listener.
        if (taskInfoModel.taskStatus != TaskStatus.STATUS_REMOVED) {
            Log.e("", "     " + taskInfoModel.toString())
            dataBaseManager.createOrUpdate(taskInfoModel)
        }
        handler.obtainMessage().apply {
            obj = taskInfoModel
            sendToTarget()
        }
    }

    override fun handleException(exception: TaskException) {


    }

    /**
     * Returning false marks the message as not handled by this callback, so Handler's own
     * handleMessage also runs; by default that method does nothing.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) {
        var obj = it.obj as TaskInfoModel
        when (obj.taskStatus) {
            TaskStatus.STATUS_WORKING -> {
                // Progress reaches the listener only once a percent has been set.
                if (obj.percent != null) obj.taskListener?.onWorking(obj.percent!!)
            }

            TaskStatus.STATUS_PREPARE -> {
                obj.taskListener?.onStart()
            }

            TaskStatus.STATUS_WAIT -> {
                obj.taskListener?.onWaited()
            }

            TaskStatus.STATUS_PAUSED -> {
                obj.taskListener?.onPaused()
            }

            TaskStatus.STATUS_COMPLETED -> {
                obj.taskListener?.onComplete()
            }

            TaskStatus.STATUS_ERROR -> {
                obj.taskListener?.onFailed(obj.taskException)
            }

            TaskStatus.STATUS_REMOVED -> {
                obj.taskListener?.onRemoved()
            }

            TaskStatus.STATUS_NONE -> {
            }
        }

        return@Handler false;
    }

}
