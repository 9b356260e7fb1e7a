/*
 * Verifies and binds the user's Alipay account through ServiceApi, returning Result values.
 * confirmInfo posts an empty body to confirmAliMsg and maps the reply with the inherited
 * executeResponse. aliPayInfo posts the auth_code to bindAli and maps the reply with
 * executeAliPayInfoResponse. Each public method hands its request function to safeApiCall.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.AliPayInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class BindAliPayRepository : BaseRepository() {

    /**
     * 验证支付宝身份信息
     */
    suspend fun confirmInfo(): Result<Any?> {
        return safeApiCall { requestConfirmInfo() }
    }

    private suspend fun requestConfirmInfo(): Result<Any?> {
        val apiService = retrofit.create(ServiceApi::class.java)
        // The body is built from an empty map, so confirmAliMsg receives no fields.
        val body = createBody(emptyMap())
        val model = apiService.confirmAliMsg(body)
        return executeResponse(model)
    }

    /**
     * 绑定支付宝
     */
    suspend fun aliPayInfo(auth_code: String): Result<AliPayInfoModel> {
        return safeApiCall { requestAliPayInfo(auth_code) }
    }

    suspend fun requestAliPayInfo(auth_code: String): Result<AliPayInfoModel> {
        val apiService = retrofit.create(ServiceApi::class.java)
        // The caller's value is sent under the key "auth_code" in the request body.
        val body = createBody(mapOf("auth_code" to auth_code))
        val model = apiService.bindAli(body)
        return executeAliPayInfoResponse(model)
    }

    suspend fun executeAliPayInfoResponse(
        response: AliPayInfoModel,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): Result<AliPayInfoModel> {
        return coroutineScope {
            // A code of 0 gives Success with the whole model. Any other code gives Error carrying
            // that code and msg.
            if (response.code == 0) {
                // The hooks are suspend lambdas run in this scope before the Result is built. They
                // default to null, and requestAliPayInfo supplies none.
                successBlock?.let { it() }
                Result.Success(response)
            } else {
                errorBlock?.let { it() }
                Result.Error(
                    ErrorMessage(
                        response.code,
                        response.msg
                    )
                )
            }
        }
    }
}
