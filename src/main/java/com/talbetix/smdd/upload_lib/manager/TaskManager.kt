/*
 * Declares how tasks are managed: adding, pausing, resuming and removing one task or all, looking
 * tasks up, and releasing resources.
 */
package com.talbetix.smdd.upload_lib.manager

import com.talbetix.smdd.upload_lib.task.TaskInfoModel

/**
 * Every per-task operation takes the TaskInfoModel itself; only lookup takes an id.
 */
interface TaskManager {
    /**
     * 新任务
     */
    fun newTask(taskInfoModel: TaskInfoModel)

    /**
     * 暂停任务
     */
    fun pause(taskInfoModel: TaskInfoModel)

    /**
     * 恢复任务
     */
    fun resume(taskInfoModel: TaskInfoModel)

    /**
     * 移除任务
     */
    fun remove(taskInfoModel: TaskInfoModel)

    /**
     * 获取任务
     */
    fun getTaskById(id:String):TaskInfoModel?

    /**
     * 获取所有任务
     */
    fun getAllTasking():List<TaskInfoModel>

    /**
     * 恢复所有任务
     */
    fun resumeAll()

    /**
     * 暂停所有任务
     */
    fun pauseAll()

    /**
     * 销毁所有资源
     */
    fun destroy()
}
