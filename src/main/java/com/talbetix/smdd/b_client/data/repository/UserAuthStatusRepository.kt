/*
 * Fetches the user's auth status and turns it into a Result, failing when the status or aliPay
 * field is nonzero. userAuthStatus wraps the request in safeApiCall with a fallback message, and
 * requestUserAuthStatus hands the fetched model to executeResponse for checking.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.UserAuthStatusModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class UserAuthStatusRepository : BaseRepository() {

    suspend fun userAuthStatus(): Result<UserAuthStatusModel> {
        return safeApiCall(
            call = { requestUserAuthStatus() },
            errorMessage = AppContext.getString(R.string.in_audit_retry)
        )
    }

    private suspend fun requestUserAuthStatus(): Result<UserAuthStatusModel> {
        val service = retrofit.create(ServiceApi::class.java)
        // The empty block means nothing extra runs on success, and errorBlock stays null.
        return executeResponse(service.userAuthStatus()) { }
    }

    /**
     * Checks run in order: code, then status, then aliPay. For example, code 0, status 0 and
     * aliPay 1 gives an Error with code 0 and a fixed message. errorBlock runs before every Error
     * return.
     */
    private suspend fun executeResponse(response: UserAuthStatusModel, successBlock: (suspend CoroutineScope.() -> Unit)? = null, errorBlock: (suspend CoroutineScope.() -> Unit)? = null): Result<UserAuthStatusModel> {
        return coroutineScope {
            when {
                response.code == 0 -> {
                    if (response.status != 0) {
                        errorBlock?.run { errorBlock() }
                        return@coroutineScope Result.Error(ErrorMessage(response.code, AppContext.getString(R.string.in_audit_retry)))
                    }
                    if (response.aliPay != 0) {
                        errorBlock?.run { errorBlock() }
                        return@coroutineScope Result.Error(ErrorMessage(response.code, "支付宝授权完成，才能创建专辑"))
                    }
                    successBlock?.run { successBlock() }
                    Result.Success(response)
                }
                else -> {
                    errorBlock?.run { errorBlock() }
                    // A nonzero code passes the server's own msg through unchanged.
                    return@coroutineScope Result.Error(ErrorMessage(response.code, response.msg))
                }
            }


        }
    }
}
