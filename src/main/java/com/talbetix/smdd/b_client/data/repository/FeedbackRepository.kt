/*
 * Submits user feedback text and image strings through ServiceApi. submitFeedback passes
 * requestSubmitFeedback to safeApiCall. The request reads the current userId and username from
 * AccountManager, adds device and app fields, and sends the body through executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import android.os.Build
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.FeedbackModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class FeedbackRepository : BaseRepository() {

    suspend fun submitFeedback(content: String, images: List<String>): Result<FeedbackModel> =
        safeApiCall {
            requestSubmitFeedback(content, images)
        }

    suspend fun requestSubmitFeedback(content: String, images: List<String>): Result<FeedbackModel> {
        val apiService = retrofit.create(ServiceApi::class.java)
        // The time field is read when this line runs, in epoch milliseconds. The images list is
        // placed in the map as given, and the map goes to createBody.
        val body = createBody(mapOf("userId" to AccountManager.userId,
            "phone" to AccountManager.username,
            "device" to "${Build.BRAND} ${Build.MODEL}",
            "system" to Build.VERSION.RELEASE,
            "appType" to "android",
            "clientType" to "b",
            "version" to "1.0.16",
            "content" to content,
            "time" to System.currentTimeMillis(),
            "images" to images))
        return executeResponse(apiService.feedback(body))
    }
}
