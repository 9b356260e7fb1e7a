/*
 * Fetches paged user messages and announcements from the server through the Retrofit ServiceApi
 * and turns each MessageData reply into a Result. The public entry points pass the request to
 * safeApiCall from BaseRepository. The request method builds the service, calls the endpoint for
 * the given page and hands the reply to a converter that checks its status code. Code 0 yields
 * Success with the notifies list; any other code yields Error carrying the code and message.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.MessageData
import com.talbetix.smdd.b_client.data.model.MessageInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class MessageRepository : BaseRepository() {

    suspend fun messageList(pageNo: Int): Result<List<MessageInfoModel>> {
        return safeApiCall(call = { requestMessageList(pageNo) })
    }

    suspend fun requestMessageList(pageNo: Int): Result<List<MessageInfoModel>> {
        // A new ServiceApi proxy is created from the shared retrofit instance on every call.
        val service = retrofit.create(ServiceApi::class.java)
        val data = service.getUserMessage(pageNo)
        return executeMessageListResponse(data)
    }

    private suspend fun executeMessageListResponse(response: MessageData,
                                                   successBlock: (suspend CoroutineScope.() -> Unit)? = null,
                                                   errorBlock: (suspend CoroutineScope.() -> Unit)? = null): Result<MutableList<MessageInfoModel>> {
        return coroutineScope {
            // Only code 0 counts as success; for example, code 401 gives Error(ErrorMessage(401,
            // message)).
            if (response.code == 0) {
                // The optional hook runs before the Result is built, inside this coroutine scope;
                // no caller here passes one.
                successBlock?.invoke(this)
                Result.Success(response.notifies)
            } else {
                errorBlock?.invoke(this)
                Result.Error(ErrorMessage(response.code, response.message))
            }
        }
    }

    suspend fun announceList(pageNo: Int): Result<List<MessageInfoModel>> {
        return safeApiCall(call = { requestAnnounceList(pageNo) })
    }

    /**
     * This follows the same flow as requestMessageList, but against the announcements endpoint.
     */
    private suspend fun requestAnnounceList(pageNo: Int): Result<List<MessageInfoModel>> {
        val service = retrofit.create(ServiceApi::class.java)
        val data = service.getAnnounces(pageNo)
        return executeAnnounceListResponse(data)
    }

    private suspend fun executeAnnounceListResponse(response: MessageData,
                                                   successBlock: (suspend CoroutineScope.() -> Unit)? = null,
                                                   errorBlock: (suspend CoroutineScope.() -> Unit)? = null): Result<MutableList<MessageInfoModel>> {
        return coroutineScope {
            if (response.code == 0) {
                successBlock?.invoke(this)
                Result.Success(response.notifies)
            } else {
                errorBlock?.invoke(this)
                Result.Error(ErrorMessage(response.code, response.message))
            }
        }
    }



}
