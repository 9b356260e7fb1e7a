/*
 * Persistence contract for upload tasks: query unfinished tasks, finished tasks or one task by id,
 * upsert or delete a task, and mark every unfinished task paused.
 */
package com.talbetix.smdd.upload_lib.db

import com.talbetix.smdd.upload_lib.task.TaskInfoModel

/**
 * 数据库的管理接口，对Dao层进行了封装
 */
interface DataBaseManager {

    fun findAllTasking(): List<TaskInfoModel>

    fun findAllFinished(): List<TaskInfoModel>

    fun findTaskInfoById(id:String): TaskInfoModel?

    fun pauseAllTasking()

    fun createOrUpdate(taskInfoModel: TaskInfoModel)

    fun delete(taskInfoModel: TaskInfoModel)
}
