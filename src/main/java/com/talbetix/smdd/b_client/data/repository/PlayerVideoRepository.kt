/*
 * Requests a video's quality options and its playback media info from ServiceApi; each public call
 * wraps a request method in the inherited safeApiCall, and each request hands the raw response to
 * executeResponse to get a Result.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.VideoMediaInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class PlayerVideoRepository : BaseRepository() {

    suspend fun videoQuality(videoId: String) = safeApiCall({ requestVideoQuality(videoId) })

    suspend fun requestVideoQuality(videoId: String): Result<List<String>> {
        val response = retrofit.create(ServiceApi::class.java).videoQuality(videoId)
        return executeResponse(response)
    }

    suspend fun videoPath(videoId: String, quality: String = "smooth", subjectId: String? = null) =
        safeApiCall({ requestVideoPath(videoId, quality, subjectId) })

    private suspend fun requestVideoPath(
        videoId: String,
        quality: String,
        subjectId: String? = null
    ): Result<VideoMediaInfoModel> {
        val dataMap: MutableMap<String, Any?> = mutableMapOf("quality" to quality)
        // subject_id is added only when subjectId is non-null, so with no subject the map holds
        // just the quality, e.g. {quality=smooth}.
        subjectId?.let { dataMap["subject_id"] = it }
        val response = retrofit.create(ServiceApi::class.java).videoPath(videoId, dataMap)
        return executeResponse(response)
    }

}
