/*
 * Implements DataBaseManager by handing each call to AppDataBaseHelper and reusing its queries
 * unchanged.
 */
package com.talbetix.smdd.upload_lib.db

import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel

/**
 * 数据库的管理类，对Dao层进行了封装
 */
class DataBaseManagerImpl(private val dataBaseHelper: AppDataBaseHelper) : DataBaseManager {
    override fun findAllTasking(): List<TaskInfoModel> {
        return dataBaseHelper.getAllTasking()
    }

    override fun findAllFinished(): List<TaskInfoModel> {
        return dataBaseHelper.getAllFinished()
    }

    override fun findTaskInfoById(id:String): TaskInfoModel? {
        return dataBaseHelper.getTaskInfo(id)
    }

    /**
     * 暂停所有任务
     */
    override fun pauseAllTasking() {
        // Reads every task that is not completed or removed and sets each one's status to paused
        // in place. It then writes the whole list back in one batch update, so a task that had
        // errored also ends up paused.
        dataBaseHelper.getAllTasking()?.map {
            it.taskStatus = TaskStatus.STATUS_PAUSED
            return@map it
        }?.run {
            dataBaseHelper.updateTaskInfo(this)
        }
    }

    override fun createOrUpdate(taskInfoModel: TaskInfoModel){
        dataBaseHelper.insertOrReplace(taskInfoModel)
    }

    override fun delete(taskInfoModel: TaskInfoModel){
        dataBaseHelper.delete(taskInfoModel)
    }

}
