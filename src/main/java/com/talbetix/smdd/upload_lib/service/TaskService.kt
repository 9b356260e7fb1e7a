/*
 * Ties the shared task manager to a started Android service. getTaskManager starts the service if
 * it is not running, then fetches the manager and caches it in the companion. onDestroy destroys
 * that cached manager. Callers should go through getTaskManager, so the service is running while
 * the manager is in use.
 */
package com.talbetix.smdd.upload_lib.service

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.talbetix.smdd.upload_lib.config.TaskConfig
import com.talbetix.smdd.upload_lib.manager.TaskManager
import com.talbetix.smdd.upload_lib.manager.TaskManagerImpl

class TaskService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        taskManager?.destroy()
        super.onDestroy()
    }

    companion object {

        /**
         * 缓存  任务管理
         */
        private var taskManager: TaskManager? = null

        fun getTaskManager(context: Context, taskConfig: TaskConfig): TaskManager {
            if (!isServiceRunning(context))
                context.startService(Intent(context, TaskService::class.java))
            // Reassigned on every call, so the cache holds whatever getInstance returned for the
            // latest context and config.
            taskManager = TaskManagerImpl.getInstance(context, taskConfig)
            return taskManager!!
        }

        /**
         * 判断服务是否运行
         */
        private fun isServiceRunning(context: Context): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Matches every running service by class name; a null or empty list counts as not
            // running.
            val runningServices = am.getRunningServices(Integer.MAX_VALUE)
            if (runningServices == null || runningServices.isEmpty()) {
                return false
            }
            for (serviceInfo in runningServices) {
                val componentName = serviceInfo.service
                if (componentName.className == TaskService::class.java.name) {
                    return true
                }
            }
            return false
        }
    }
}
