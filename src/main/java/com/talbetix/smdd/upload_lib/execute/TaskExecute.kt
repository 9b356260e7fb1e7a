/*
 * Contract for starting a task run with a single argument-free call.
 */
package com.talbetix.smdd.upload_lib.execute

interface TaskExecute {
    fun start()
}
