/*
 * Wraps two share-code network calls: a paged list fetch filtered by type, and a code-creation
 * request for a subject. Each public suspend function runs its private request inside safeApiCall.
 * The request creates a ServiceApi from the shared retrofit instance on every call and turns the
 * response into a Result, the list by checking the code locally and the creation through the
 * inherited executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.ShareCodeListModel
import com.talbetix.smdd.b_client.data.model.ShareCodeModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class CodeManagerRepository : BaseRepository() {


    /**
     *  获取分享码列表
     */
    suspend fun codeList(type: Int, pageNo: Int) = safeApiCall {
        requestCodeList(type, pageNo)
    }

    private suspend fun requestCodeList(type: Int, pageNo: Int): Result<List<ShareCodeModel>> {
        val apiService = retrofit.create(ServiceApi::class.java)
        return executeCodeListResponse(apiService.getShareCodeList(type, pageNo))
    }

    // A response code of 0 means success; anything else becomes an error result
    private suspend fun executeCodeListResponse(
        response: ShareCodeListModel,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): Result<List<ShareCodeModel>> {
        // coroutineScope supplies the CoroutineScope receiver that the optional blocks need; both
        // default to null and the only caller passes neither, so only the Result is produced.
        return coroutineScope {
            if (response.code == 0) {
                successBlock?.invoke(this)
                // On success the Result carries subjectShareCodes; on failure it carries the
                // server's own code and message, so a code of 1 becomes Result.Error with that
                // code.
                Result.Success(response.subjectShareCodes)
            } else {
                errorBlock?.invoke(this)
                Result.Error(ErrorMessage(response.code, response.message))
            }
        }
    }

    /**
     * 生成领取码
     */
    suspend fun createCode(subjectId: String, count: Int, time: Int) = safeApiCall {
        // requestCreateCode creates codes rather than fetching the list.
        requestCreateCode(subjectId, count, time)
    }

    private suspend fun requestCreateCode(subjectId: String, count: Int, time: Int): Result<Any?> {
        // These keys are the field names in the body that createBody builds, so renaming one
        // changes what the server receives.
        val params: Map<String, Any> = mapOf(
            "subjectId" to subjectId,
            "count" to count,
            "time" to time
        )
        val apiService = retrofit.create(ServiceApi::class.java)
        return apiService.createCode(createBody(params)).let { executeResponse(it) }
    }


}
