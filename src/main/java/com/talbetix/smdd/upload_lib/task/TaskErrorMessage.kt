/*
 * Holds an error code and an optional message, which default to 0 and null.
 */
package com.talbetix.smdd.upload_lib.task

class TaskErrorMessage(val code: Int = 0, val msg: String? = null)
