/*
 * Fetches the subject classification model: subjectClassify runs requestSubjectClassify through
 * safeApiCall, and the API's returned model goes to a local extension rather than executeResponse.
 * That extension turns the model into a Result by checking the model's own code field.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.SubjectClassifyModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class SubjectClassifyRepository : BaseRepository() {

    suspend fun subjectClassify(): Result<SubjectClassifyModel> =
        safeApiCall { requestSubjectClassify() }

    private suspend fun requestSubjectClassify() = retrofit.create(ServiceApi::class.java)
        .subjectClassify().executeSubjectClassifyResponse()

    // A code of 0 means success; any other code (or none) is reported as an error
    private suspend fun SubjectClassifyModel.executeSubjectClassifyResponse(
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): Result<SubjectClassifyModel> {
        // coroutineScope supplies the CoroutineScope receiver the optional blocks need;
        // requestSubjectClassify passes neither block.
        return coroutineScope {
            if (code == 0) {
                successBlock?.let { it() }
                Result.Success(this@executeSubjectClassifyResponse)
            } else {
                errorBlock?.let { it() }
                // A null code becomes -1, so code null with message "x" gives ErrorMessage(-1,
                // "x").
                Result.Error(ErrorMessage(code ?: -1, message))
            }
        }
    }
}
