/*
 * Models a request outcome as exactly one of two cases: Success holding the data, or Error holding
 * an ErrorMessage.
 */
package com.talbetix.smdd.b_client.data

import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage

/**
 * 请求结果
 * 只有两种情况：成功：Success，失败：Error
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    /**
     * Error extends Result<Nothing>, so one Error value fits any Result<T>.
     */
    data class Error(val exception: ErrorMessage) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
