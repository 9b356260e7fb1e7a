/*
 * Lifecycle callbacks for a task; StatusManagerImpl invokes every one except onProgress on the
 * main thread.
 */
package com.talbetix.smdd.upload_lib.task

import com.talbetix.smdd.upload_lib.exception.TaskException

interface TaskListener {
    fun onProgress()
    fun onRemoved()
    fun onStart()
    fun onFailed(e: TaskException?)
    fun onComplete()
    fun onPaused()
    fun onWaited()
    fun onWorking(percent: Float)
}
