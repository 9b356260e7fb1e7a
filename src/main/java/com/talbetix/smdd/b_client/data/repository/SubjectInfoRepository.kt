/*
 * Fetches a subject's details and its video list through a ServiceApi built from the shared
 * retrofit instance, wrapping each request in the inherited safeApiCall. Details are checked here
 * by their response code, while the video list, wrapped in BaseModel, is passed to the inherited
 * executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.BaseModel
import com.talbetix.smdd.b_client.data.model.CatalogListModel
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class SubjectInfoRepository : BaseRepository() {

    /**
     * 专题详情
     */
    suspend fun subjectInfo(id: String): Result<SubjectInfoModel> {
        return safeApiCall { requestSubjectInfo(id) }
    }

    private suspend fun requestSubjectInfo(id: String): Result<SubjectInfoModel> {
        // A ServiceApi proxy is created on each request rather than kept in a field.
        val api = retrofit.create(ServiceApi::class.java)
        val subjectInfoResponse: SubjectInfoModel = api.subjectInfo(id)
        return executeSubjectInfoResponse(subjectInfoResponse)
    }

    // Both 200 and 0 count as success codes
    suspend fun executeSubjectInfoResponse(
        response: SubjectInfoModel,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): Result<SubjectInfoModel> {
        return coroutineScope {
            // A null code matches neither value, so it takes the error branch and is reported as
            // -1.
            if (response.code == 200 || response.code == 0) {
                // Both callbacks run inside the coroutineScope, so they complete before the Result
                // is returned.
                successBlock?.let { it() }
                Result.Success(response)
            } else {
                errorBlock?.let { it() }
                Result.Error(ErrorMessage(response.code ?: -1, response.message))
            }
        }
    }

    /**
     * 专题视频
     */
    suspend fun subjectVideos(id: String): Result<CatalogListModel> {
        return safeApiCall { requestSubjectVideos(id) }
    }

    private suspend fun requestSubjectVideos(id: String): Result<CatalogListModel> {
        val api = retrofit.create(ServiceApi::class.java)
        // Unlike the details response, this one arrives wrapped in BaseModel.
        val subjectVideosResponse: BaseModel<CatalogListModel> = api.subjectVideos(id)
        return executeResponse(subjectVideosResponse)
    }

}
