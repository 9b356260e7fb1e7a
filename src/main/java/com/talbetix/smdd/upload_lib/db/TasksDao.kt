/*
 * Room DAO for the tasks table; Room generates the implementations, and the status array
 * parameters are bound through StatusConverters registered on TaskDatabase.
 */
package com.talbetix.smdd.upload_lib.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel

@Dao
interface TasksDao {

    /**
     * 查询所有数据
     */
    @Query("SELECT * FROM tasks")
    fun getAll(): List<TaskInfoModel>

    /**
     * 当taskStatus不在参数中时条件成立
     */
    @Query("SELECT * FROM tasks where taskStatus not in (:taskStatus)")
    fun getAllTaskWithoutStatus(taskStatus : Array<TaskStatus>): List<TaskInfoModel>

    /**
     * 当taskStatus在参数中时条件成立
     */
    @Query("SELECT * FROM tasks where taskStatus in (:taskStatus)")
    fun getAllTaskWithStatus(taskStatus : Array<TaskStatus>): List<TaskInfoModel>

    /**
     * 通过指定ID查询taskinfo
     */
    @Query("SELECT * from tasks where taskId= :id")
    fun selectTaskInfo(id: String): TaskInfoModel?

    /**
     * 插入
     */
    @Insert
    fun insert(task: TaskInfoModel)

    /**
     * 更新
     */
    @Update
    fun updateTaskInfo(task: TaskInfoModel)

    /**
     * 更新
     */
    @Update
    fun updateTasks(tasks: List<TaskInfoModel>)

    /**
     * 删除
     */
    @Query("DELETE FROM tasks where taskId= :id")
    fun delete(id: String)

    /**
     * Removes every task row at once. The per-id delete above matches on taskId and does nothing
     * when no row has that id.
     */
    @Query("DELETE FROM tasks")
    fun deleteAll()
}
