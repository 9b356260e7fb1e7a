/*
 * Uploads one task's file in chunks on a background thread. When the model has no chunk files, it
 * first splits the source into chunk files. It then sends the chunks, starting from the saved
 * progress index, each with a byte-range string, and acts on each TaskResult. Status changes go to
 * StatusManager, with Success progress throttled by progressInterval. Thrown TaskExceptions and
 * Error results both end in ERROR and onError. The loop rereads taskStatus on each pass, so PAUSED
 * stops it after the current chunk.
 */
package com.talbetix.smdd.upload_lib.execute.thread

import android.os.Process
import android.util.Log

import com.talbetix.smdd.upload_lib.config.TaskConfig
import com.talbetix.smdd.upload_lib.exception.TaskException
import com.talbetix.smdd.upload_lib.execute.TaskingListener
import com.talbetix.smdd.upload_lib.ext.deleteDIR
import com.talbetix.smdd.upload_lib.ext.percent
import com.talbetix.smdd.upload_lib.ext.split
import com.talbetix.smdd.upload_lib.status.StatusManager
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel
import com.talbetix.smdd.upload_lib.task.TaskResult

import java.io.File

class TaskRunnable(
    private val taskInfoModel: TaskInfoModel,
    private val statusManager: StatusManager,
    private val taskConfig: TaskConfig,
    private val taskingListener: TaskingListener
) :
    Runnable {
    /**
     * Time of the last forwarded Success update; starting at 0 lets the first one through.
     */
    private var lastRefreshTime = 0L
    override fun run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)

        try {
            // A paused task is rejected with TaskException(7), which the catch below turns into
            // ERROR status.
            checkPause()
            if (taskConfig.fileSplitPath == null) {
                throw TaskException(5)
            }
            // Splitting runs only when no chunk list exists, so a resumed task reuses its chunk
            // files; Error code 888 clears the list to force a new split.
            if (taskInfoModel.splitFiles.isNullOrEmpty()) {
                taskInfoModel.taskStatus = TaskStatus.STATUS_PREPARE
                statusManager.onStatusChanged(taskInfoModel)
                // A null path leaves splitFiles null, so the upload block below is skipped.
                taskInfoModel.splitFiles = taskInfoModel.path?.split(
                    taskConfig.fileSplitLength,
                    taskConfig.fileSplitPath!!,
                    taskInfoModel.name ?: ""
                )
            }
            taskInfoModel.taskStatus = TaskStatus.STATUS_WORKING
            statusManager.onStatusChanged(taskInfoModel)

            val list: ArrayList<File>? = taskInfoModel.splitFiles
            list?.let {
                // progress holds the index of the last uploaded chunk, so a resumed run sends that
                // chunk again before moving on.
                var index = taskInfoModel.progress ?: 0
                while (index < list.size && taskInfoModel.taskStatus != TaskStatus.STATUS_PAUSED) {
                    // The range runs from fileSplitLength*index to that plus the chunk length
                    // minus 1, over the total size, computed in Long; e.g. length 1024, index 2, a
                    // 500-byte chunk and size 2548 give "bytes 2048-2547/2548".
                    val uploadResult = taskConfig.upload(
                        taskInfoModel.uri ?: "",
                        taskInfoModel.md5 ?: "",
                        taskInfoModel.authorization?:"",
                        taskInfoModel.expires?:0,
                        "bytes ${taskConfig.fileSplitLength.toLong() * index}-${taskConfig.fileSplitLength.toLong() * index + it[index].length() - 1}/${taskInfoModel.size}",
                        it[index]
                    )

                    when (uploadResult) {

                        is TaskResult.Complete -> {
                            taskInfoModel.progress = index
                            taskInfoModel.percent = taskInfoModel.progress?.percent(list.size - 1)
                            Log.e("tag", "TaskResult.Complete  ${taskInfoModel.progress}  ${list.size - 1}")
                            // On the last index onComplete fires before the status becomes
                            // COMPLETED, so the listener still sees WORKING; the status is
                            // reported on every Complete.
                            if ((taskInfoModel.progress ?: 0) >= list.size - 1) {
                                taskingListener.onComplete(taskInfoModel)
                                taskInfoModel.taskStatus = TaskStatus.STATUS_COMPLETED
                            }
                            statusManager.onStatusChanged(taskInfoModel)
                            /*删除切割暂存文件*/
                            it[index].parent?.let { temPath ->
                                File(temPath).deleteDIR()
                            }
                        }

                        is TaskResult.Success -> {
                            Log.e("tag", "TaskResult.Success  ${taskInfoModel.progress}  ${list.size - 1}")
                            taskInfoModel.progress = index
                            // percent divides by the last index, e.g. index 3 of 5 chunks gives
                            // 3/4 = 0.75.
                            taskInfoModel.percent = taskInfoModel.progress?.percent(list.size - 1)
                            /*进度更新频率太快界面刷新问题，限制两次回调的间隔*/
                            refreshProgress()
                        }

                        is TaskResult.Error -> {
                            Log.e("tag", "TaskResult.Error  ${uploadResult.exception.code} ")
                            if (uploadResult.exception.code == 888){
                                taskInfoModel.splitFiles = null
                            }
                            taskInfoModel.taskStatus = TaskStatus.STATUS_ERROR
                            statusManager.onStatusChanged(taskInfoModel)
                            // handleException gets a new TaskException(3) rather than the result's
                            // own exception, and taskException is not set here.
                            statusManager.handleException(TaskException(3))
                            taskingListener.onError(taskInfoModel)
                            // Leaving before index++ keeps progress at the last successful chunk.
                            break
                        }
                    }
                    index++
                }
            }
        } catch (e: TaskException) {
            taskInfoModel.taskStatus = TaskStatus.STATUS_ERROR
            taskInfoModel.taskException = e
            statusManager.onStatusChanged(taskInfoModel)
            statusManager.handleException(e)
            taskingListener.onError(taskInfoModel)
        } catch (e: Exception) {
            taskInfoModel.taskStatus = TaskStatus.STATUS_ERROR
            statusManager.onStatusChanged(taskInfoModel)
            taskingListener.onError(taskInfoModel)
        }
    }


    /**
     * 暂停
     */
    private fun checkPause() {
        if (taskInfoModel.isPause) {
            throw TaskException(7)
        }
    }

    /*每次回调延迟小于progressInterval不执行当前回调*/
    private fun refreshProgress(){
        val nowTime = System.currentTimeMillis()
        // With interval 500 and a last refresh at 1000, a call at 1400 is dropped; the model
        // already holds the new progress for the next report.
        if (nowTime - lastRefreshTime > taskConfig.progressInterval){
            statusManager.onStatusChanged(taskInfoModel)
            lastRefreshTime = nowTime
        }
    }

    fun <T> checkResult(
        result: TaskResult<T>,
        success: (T) -> Unit,
        error: (Int) -> Unit
    ) {
        // Complete and any other result type call neither callback.
        if (result is TaskResult.Success) {
            success(result.data)
        } else if (result is TaskResult.Error) {
            error(result.exception.code)
        }
    }
}
