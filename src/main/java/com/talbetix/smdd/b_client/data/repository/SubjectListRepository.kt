/*
 * Wraps the server calls for listing subjects and audits and for publishing a subject or
 * cancelling its audit, returning each outcome as a Result. Each public suspend function hands its
 * work to safeApiCall, which runs a private request function. That function builds a ServiceApi
 * from retrofit and passes the reply to a response mapper. Write actions first pack their fields
 * into a map, which createBody turns into a request body. The subject list uses its own mapper
 * below, while the other calls use executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.AuditSubjectListModel
import com.talbetix.smdd.b_client.data.model.SubjectListModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import okhttp3.RequestBody

class SubjectListRepository : BaseRepository() {
    suspend fun subjectList(status: Int, pageNo: Int): Result<SubjectListModel> {
        return safeApiCall { requestSubjectList(status, pageNo) }
    }

    private suspend fun requestSubjectList(status: Int, pageNo: Int): Result<SubjectListModel> {
        // A new ServiceApi proxy is created from retrofit on every call; none is kept between
        // requests.
        return retrofit.create<ServiceApi>(ServiceApi::class.java)
            .subjectList(status, pageNo).let { executeSubjectListResponse(it) }
    }

    /**
     * Maps a subject-list reply by its code: 0 gives Result.Success holding the whole reply, and
     * any other code gives Result.Error with that code and message. The block for the chosen
     * branch runs first, though the only caller passes neither block.
     */
    private suspend fun executeSubjectListResponse(
        response: SubjectListModel,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): Result<SubjectListModel> {
        // coroutineScope gives the optional blocks a CoroutineScope receiver and waits for any
        // children they launch before the result is returned.
        return coroutineScope {
            if (response.code == 0) {
                successBlock?.let { it() }
                //返回成功
                Result.Success(response)
            } else {
                errorBlock?.let { it() }
                //返回异常消息基类
                Result.Error(ErrorMessage(response.code, response.message))
            }
        }
    }

    suspend fun auditList(status: Int, pageNo: Int): Result<AuditSubjectListModel> {
        return safeApiCall { requestAuditList(status, pageNo) }
    }

    private suspend fun requestAuditList(status: Int, pageNo: Int): Result<AuditSubjectListModel> {
        return retrofit.create<ServiceApi>(ServiceApi::class.java)
            .auditList(status, pageNo).let { executeResponse(it) }
    }
    //发布
    suspend fun publishSubject(subjectId: String, subjectStatus: Int): Result<Any?> {
        return safeApiCall {
            // The keys id and status name the body fields, and subjectStatus is sent unchanged.
            val bodyParams: Map<String, Any?> =
                mapOf("id" to subjectId, "status" to subjectStatus)
            val body = createBody(bodyParams)
            requestPublishSubject(body)
        }
    }
    //发布
    private suspend fun requestPublishSubject(body: RequestBody): Result<Any?> {
        return retrofit.create<ServiceApi>(ServiceApi::class.java)
            .publishSubjects(body).let { executeResponse(it) }
    }
    //取消审核
    suspend fun cancelAudit(subjectId: String): Result<Any?> {
        return safeApiCall {
            // Status 2 is sent as a fixed value, together with a message read from the app's
            // string resources.
            val bodyParams: Map<String, Any?> =
                mapOf(
                    "id" to subjectId,
                    "status" to 2,
                    "message" to AppContext.getString(R.string.user_cancel_audit)
                )
            val body = createBody(bodyParams)
            requestCancelAudit(body)
        }
    }
    //取消审核
    private suspend fun requestCancelAudit(body: RequestBody): Result<Any?> {
        return retrofit.create<ServiceApi>(ServiceApi::class.java)
            .cancelAudit(body).let { executeResponse(it) }
    }
}
