/*
 * Runs tasks on a fixed thread pool with two views of them: allTask, every known task (first
 * loaded from the database), and taskingList, the tasks holding a running slot, keyed by taskId.
 * prepareTask starts a TaskExecuteImpl when a slot is free and marks the task waiting otherwise.
 * Whenever a pause, error or completion frees a slot, prepareNextTask starts the first waiting
 * task in allTask order.
 */
package com.talbetix.smdd.upload_lib.manager

import android.content.Context
import android.util.Log

import com.talbetix.smdd.upload_lib.config.TaskConfig
import com.talbetix.smdd.upload_lib.db.AppDataBaseHelper
import com.talbetix.smdd.upload_lib.db.DataBaseManager
import com.talbetix.smdd.upload_lib.db.DataBaseManagerImpl
import com.talbetix.smdd.upload_lib.execute.TaskExecute
import com.talbetix.smdd.upload_lib.execute.TaskExecuteImpl
import com.talbetix.smdd.upload_lib.execute.TaskingListener
import com.talbetix.smdd.upload_lib.status.StatusManager
import com.talbetix.smdd.upload_lib.status.StatusManagerImpl
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskManagerImpl private constructor(context: Context, var taskConfig: TaskConfig):
    TaskManager,TaskingListener {

    private val TAG = "TaskManagerImpl"
    /**
     * The pool size is the same bound prepareTask uses for running tasks.
     */
    private val executorService: ExecutorService=Executors.newFixedThreadPool(taskConfig.taskWorkThreadNum)

    // 获取数据库对象
    private val dataBaseHelper by lazy { AppDataBaseHelper.getInstance(context) }
    private val dataBaseManager: DataBaseManager by lazy { DataBaseManagerImpl(dataBaseHelper) }
    private val statusManager: StatusManager by lazy { StatusManagerImpl(dataBaseManager) }

    private var allTask: MutableList<TaskInfoModel>
    private val taskingList: ConcurrentHashMap<String, TaskExecute>

    /**
     * Milliseconds of the last call that isExecute accepted; zero lets the first call pass.
     */
    private var lastExecuteTime=0L

    companion object {
        @Volatile
        private var instance: TaskManagerImpl? = null

        fun getInstance(context: Context, taskConfig: TaskConfig): TaskManagerImpl {
            if (instance == null) {
                // Double-checked locking on the AppDataBaseHelper class; arguments of later calls
                // are ignored.
                synchronized(AppDataBaseHelper::class) {
                    if (instance == null)
                        instance = TaskManagerImpl(context,taskConfig)
                }
            }
            return instance!!
        }
    }

    init {
        // Starts from the stored tasks, or an empty list when the lookup returns null.
        allTask=if (dataBaseManager.findAllTasking()==null) mutableListOf() else dataBaseManager.findAllTasking()!!.toMutableList()
        taskingList= ConcurrentHashMap()
        dataBaseHelper
    }

    override fun newTask(taskInfoModel: TaskInfoModel) {
        Log.e(TAG,"newTask")
        allTask.add(taskInfoModel)
        prepareTask(taskInfoModel)
    }

    override fun pause(taskInfoModel: TaskInfoModel) {
        Log.e(TAG,"pause")
        // A pause that comes within minExecuteInterval of the last accepted call is dropped
        // without notice.
        if (isExecute()) pauseTask(taskInfoModel)
    }

    override fun resume(taskInfoModel: TaskInfoModel) {
        Log.e(TAG,"resume")
        if (isExecute()) prepareTask(taskInfoModel)
    }

    override fun remove(taskInfoModel: TaskInfoModel) {
        taskInfoModel.taskStatus= TaskStatus.STATUS_REMOVED
        taskingList.remove(taskInfoModel.taskId)
        // Removal is not throttled, and it frees a slot without starting a waiting task.
        allTask.remove(taskInfoModel)
        dataBaseManager.delete(taskInfoModel)
        statusManager.onStatusChanged(taskInfoModel)
    }

    override fun getTaskById(id: String): TaskInfoModel? {
        Log.e(TAG,"getTaskById")
        return dataBaseManager.findTaskInfoById(id)
    }

    override fun getAllTasking(): List<TaskInfoModel> {
        return allTask
    }

    override fun resumeAll() {
        Log.e(TAG,"resumeAll")
        if (isExecute()){
            allTask.forEach {
                // Tasks that already hold a slot are skipped; the rest go through prepareTask, so
                // any beyond the limit become waiting.
                if (!taskingList.containsKey(it.taskId)) prepareTask(it)
            }
        }
    }

    override fun pauseAll() {
        Log.e(TAG,"pauseAll")
        if (isExecute()){
            allTask.forEach {
                // Each pause frees a slot and may start the first waiting task, which this loop
                // pauses again only if it comes later in allTask.
                pauseTask(it)
            }
        }
    }

    override fun destroy() {
        allTask.clear()
        taskingList.clear()
        // Ends the pool's threads; a running upload is interrupted.
        executorService.shutdownNow()
        // Clearing the instance lets the next getInstance build a new manager with a fresh pool.
        instance=null
        Log.e(TAG,"destroy")
    }

    fun isExecute():Boolean{
        // Example with a 500 ms interval: last accepted at 1000, a call at 1400 returns false and
        // keeps 1000; a call at 1600 returns true and stores 1600.
        return if (System.currentTimeMillis()-lastExecuteTime>taskConfig.minExecuteInterval){
            lastExecuteTime=System.currentTimeMillis()
            true
        }else{
            false
        }
    }

    private fun prepareTask(taskInfoModel: TaskInfoModel){
        // When every slot is taken, the task is parked as waiting and not registered.
        if (taskingList.size>=taskConfig.taskWorkThreadNum){
            taskInfoModel.taskStatus=TaskStatus.STATUS_WAIT
            statusManager.onStatusChanged(taskInfoModel)
            return
        }
        val taskExecute=TaskExecuteImpl(executorService,statusManager,taskInfoModel,taskConfig,this)
        taskingList[taskInfoModel.taskId]=taskExecute
        taskInfoModel.taskStatus=TaskStatus.STATUS_PREPARE
        statusManager.onStatusChanged(taskInfoModel)
        taskExecute.start()
    }

    private fun pauseTask(taskInfoModel: TaskInfoModel){
        taskInfoModel.taskStatus=TaskStatus.STATUS_PAUSED
        // Only the slot entry is dropped; the task stays in allTask.
        taskingList.remove(taskInfoModel.taskId)
        statusManager.onStatusChanged(taskInfoModel)
        prepareNextTask()
    }

    private fun prepareNextTask(){
        for (it in allTask) {
            //启动第一个等待的任务
            if (it.taskStatus==TaskStatus.STATUS_WAIT){
                prepareTask(it)
                break
            }
        }
    }

    override fun onError(taskInfoModel: TaskInfoModel) {
        taskingList.remove(taskInfoModel.taskId)
        // A failed task stays in allTask, so resumeAll can start it again.
        prepareNextTask()
    }

    override fun onComplete(taskInfoModel: TaskInfoModel) {
        // A finished task leaves both collections, so resumeAll never restarts it.
        allTask.remove(taskInfoModel)
        taskingList.remove(taskInfoModel.taskId)
        prepareNextTask()
    }

}
