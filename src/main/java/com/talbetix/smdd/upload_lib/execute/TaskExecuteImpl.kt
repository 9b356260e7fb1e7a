package com.talbetix.smdd.upload_lib.execute

import com.talbetix.smdd.upload_lib.config.TaskConfig
import com.talbetix.smdd.upload_lib.execute.thread.TaskRunnable
import com.talbetix.smdd.upload_lib.status.StatusManager
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel

import java.util.concurrent.ExecutorService

class TaskExecuteImpl(
    private val executorService: ExecutorService,
    private val statusManager: StatusManager,
    private val taskInfoModel: TaskInfoModel,
    private val taskConfig: TaskConfig,
    private val taskingListener: TaskingListener
) : TaskExecute {
    /**
     * The task is marked WORKING and reported before it is queued, so the runnable's own status
     * updates come after it.
     */
    override fun start() {
        taskInfoModel.taskStatus = TaskStatus.STATUS_WORKING
        statusManager.onStatusChanged(taskInfoModel)
        executorService.submit(TaskRunnable(taskInfoModel, statusManager, taskConfig, taskingListener))

    }
}
