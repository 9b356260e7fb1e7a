/*
 * Shared helpers that turn Retrofit calls into Result values for repositories. A subclass's
 * request method passes the parsed BaseModel to executeResponse, which maps its code to Success or
 * Error. The public method wraps that request in safeApiCall, which catches any thrown Exception
 * and maps it through handleException to an ErrorMessage with a code and a localized message.
 * createBody turns a map into a JSON request body.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.http_exception.HttpErrorCode.*
import com.talbetix.smdd.b_client.data.model.BaseModel
import com.talbetix.smdd.b_client.utils.Log_e
import com.google.gson.Gson
import java.net.ConnectException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * 基类数据仓库
 */
open class BaseRepository {

    /**
     * Gson writes the map as a JSON object and by default omits null values, so mapOf("a" to 1,
     * "b" to null) is sent as {"a":1}.
     */
    protected fun createBody(map: Map<String, Any?>): RequestBody {
        return Gson().toJson(map).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * 统一处理网络请求Result包装异常处理
     * @param call 请求函数体
     * @param errorMessage 默认的错误提示
     */
    protected suspend fun <T> safeApiCall(
        call: suspend () -> Result<T>,
        errorMessage: String = AppContext.getString(R.string.service_error)
    ): Result<T> {
        // Only Exception subclasses are caught; an Error propagates. A CancellationException is an
        // Exception too, so a cancelled request returns Result.Error with the UNKNOWN code instead
        // of rethrowing.
        return try {
            call()
        } catch (e: Exception) {
            Log_e("", e)
            handleException(e, errorMessage)
        }
    }

    /**
     * The form for a trailing lambda, with the default error message.
     */
    protected suspend fun <T> safeApiCall(call: suspend () -> Result<T>): Result<T> =
        safeApiCall(call, AppContext.getString(R.string.service_error))

    /**
     * 统一处理网络请求异常
     * @param e 异常
     * @param errorMessage 默认错误提示
     */
    private fun <T> handleException(e: Exception, errorMessage: String): Result<T> {
        // An HttpException keeps its status code only for the eight listed statuses. NO_LOGIN gets
        // the re_login text and the rest get service_error. Any other status becomes UNKNOWN with
        // the caller's errorMessage.
        return Result.Error(when (e) {
            is HttpException -> { // 网络请求
                when (e.code()) {
                    NO_LOGIN.httpCode -> ErrorMessage(NO_LOGIN.httpCode, AppContext.getString(R.string.re_login))
                    FORBIDDEN.httpCode -> ErrorMessage(FORBIDDEN.httpCode, AppContext.getString(R.string.service_error))
                    NOT_FOUND.httpCode -> ErrorMessage(NOT_FOUND.httpCode, AppContext.getString(R.string.service_error))
                    REQUEST_TIMEOUT.httpCode -> ErrorMessage(REQUEST_TIMEOUT.httpCode, AppContext.getString(R.string.service_error))
                    INTERNAL_SERVER_ERROR.httpCode -> ErrorMessage(INTERNAL_SERVER_ERROR.httpCode, AppContext.getString(R.string.service_error))
                    BAD_GATEWAY.httpCode -> ErrorMessage(BAD_GATEWAY.httpCode, AppContext.getString(R.string.service_error))
                    SERVICE_UNAVAILABLE.httpCode -> ErrorMessage(SERVICE_UNAVAILABLE.httpCode, AppContext.getString(R.string.service_error))
                    GATEWAY_TIMEOUT.httpCode -> ErrorMessage(GATEWAY_TIMEOUT.httpCode, AppContext.getString(R.string.service_error))
                    else -> ErrorMessage(UNKNOWN.httpCode, errorMessage)
                }
            }
            is ConnectException -> {
                // Failures such as UnknownHostException or SocketTimeoutException are not
                // ConnectException subclasses, so they fall to the else branch.
                ErrorMessage(NETWORK_NOT_CONNECTED.httpCode, AppContext.getString(R.string.network_error))
            }
            else -> { // 如果不是以上异常，统一以服务器异常处理
                ErrorMessage(UNKNOWN.httpCode, errorMessage)
            }
        })
    }

    /**
     * @param response       网络响应对象
     * @param successBlock 请求成功回调方法 外部带入至网络请求框架内部执行
     * @param errorBlock   请求失败回调方法 外部带入至网络请求框架内部执行
     */
    protected suspend fun <T> executeResponse(
        response: BaseModel<T>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): Result<T> {
        // coroutineScope gives the CoroutineScope-receiver callbacks a scope in the caller's
        // coroutine and waits for any children they launch before returning.
        return coroutineScope {
            // Both 200 and 0 count as success. Any other code, such as 500, yields an Error
            // carrying the body's own code and msg.
            if (response.code == 200 || response.code == 0) {
                successBlock?.let { it() }
                Result.Success(response.result)
            } else {
                errorBlock?.let { it() }
                Result.Error(ErrorMessage(response.code, response.msg))
            }
        }
    }
}
