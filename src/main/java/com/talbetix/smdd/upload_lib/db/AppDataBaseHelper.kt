/*
 * Wraps one Room database, "task_db", behind a process-wide singleton and forwards each call to
 * its TasksDao, adding an upsert and two status-filtered queries. The constructor is private, so
 * the helper is obtained only through getInstance. Callers should run every method off the main
 * thread, because the builder does not enable main-thread queries in Room.
 */
package com.talbetix.smdd.upload_lib.db

import android.content.Context
import androidx.room.Room
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel

class AppDataBaseHelper private constructor(context: Context) {

    /**
     * Built from the application context so that the singleton does not hold on to the Activity or
     * Service passed to getInstance.
     */
    val appDataBase = Room.databaseBuilder(context.applicationContext, TaskDatabase::class.java, "task_db").build()

    /**
     * 插入
     */
    fun  insertTask(task:TaskInfoModel) {
        appDataBase.taskInfoDao().insert(task)
    }

    /**
     * 通过ID获取taskinfo
     */
     fun getTaskInfo(id:String): TaskInfoModel? {
        return appDataBase.taskInfoDao().selectTaskInfo(id)
    }

    /**
     * 已存在则更新 否则插入
     */
    fun insertOrReplace(task: TaskInfoModel) {
        // A null taskId skips the lookup and goes straight to insert. Otherwise an existing row is
        // updated, because with Room's default conflict strategy a plain insert of a duplicate key
        // would fail.
        if (task.taskId!=null&&appDataBase.taskInfoDao().selectTaskInfo(task.taskId!!)!=null){
            appDataBase.taskInfoDao().updateTaskInfo(task)
        }else{
            appDataBase.taskInfoDao().insert(task)
        }
    }

    /**
     * 更新
     */
    fun updateTaskInfo(taskInfoModel:TaskInfoModel) {
        appDataBase.taskInfoDao().updateTaskInfo(taskInfoModel)
    }

    /**
     * 更新
     */
    fun updateTaskInfo(tasks:List<TaskInfoModel>) {
        appDataBase.taskInfoDao().updateTasks(tasks)
    }

    /**
     * 查询所有数据
     */
     fun getAllTask():List<TaskInfoModel> {
        return appDataBase.taskInfoDao().getAll()
    }

    /**
     * 查询所有进行中的任务
     */
     fun getAllTasking():List<TaskInfoModel> {
        // "In progress" means any status other than completed or removed, so paused and errored
        // tasks are returned as well.
        return appDataBase.taskInfoDao().getAllTaskWithoutStatus(arrayOf(TaskStatus.STATUS_COMPLETED,TaskStatus.STATUS_REMOVED))
    }

    /**
     * 查询所有已完成的任务
     */
    fun getAllFinished():List<TaskInfoModel> {
        return appDataBase.taskInfoDao().getAllTaskWithStatus(arrayOf(TaskStatus.STATUS_COMPLETED))
    }

    /**
     * 删除
     */
    fun delete(taskInfoModel:TaskInfoModel) {
         // A task whose taskId is null is silently ignored.
         taskInfoModel.taskId?.run {
            appDataBase.taskInfoDao().delete(this)
        }
    }

    /**
     * 删除所有
     */
    fun deleteAll() {
        appDataBase.taskInfoDao().deleteAll()
    }

    companion object {
        @Volatile
        private var instance: AppDataBaseHelper? = null

        fun getInstance(context: Context): AppDataBaseHelper {
            // Double-checked locking: the volatile field lets later calls skip the lock, and the
            // second null check inside the lock stops two threads from each building a database.
            return instance ?: synchronized(AppDataBaseHelper::class) {
                instance ?: AppDataBaseHelper(context).also { instance = it }
            }
        }
    }
}
