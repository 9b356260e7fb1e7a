/*
 * Sealed task result: Complete and Success carry data, while Error carries a TaskErrorMessage.
 * Because of covariance, Error, typed with Nothing, fits any TaskResult<T>.
 */
package com.talbetix.smdd.upload_lib.task

sealed class TaskResult<out T> {

    data class Complete<T>(val data: T) : TaskResult<T>()
    data class Success<T>(val data: T) : TaskResult<T>()
    data class Error(val exception: TaskErrorMessage) : TaskResult<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Complete -> "Complete[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
    }
