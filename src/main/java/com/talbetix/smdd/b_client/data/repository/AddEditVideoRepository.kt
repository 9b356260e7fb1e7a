/*
 * Sends save and rename requests for a video through ServiceApi. addVideo passes md5, size and
 * name straight to ServiceApi.addVideo. editVideo wraps the new name in a one-entry map that
 * createBody turns into a RequestBody. Each request method runs inside safeApiCall, and its
 * response goes through executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class AddEditVideoRepository : BaseRepository() {

    /**
     * 保存视频
     */
    suspend fun addVideo(
        md5: String?,
        size: Long,
        name: String?
    ): Result<UploadInfoModel> {
        return safeApiCall {
            requestAddVideo(md5, size, name)
        }
    }

    /**
     * Unlike the other request methods, this one is public, so calling it directly does not go
     * through safeApiCall.
     */
    suspend fun requestAddVideo(
        md5: String?,
        size: Long,
        name: String?
    ): Result<UploadInfoModel> {
        val dataService = retrofit.create(ServiceApi::class.java)
        val response = dataService.addVideo(md5, size, name)
        return executeResponse(response)
    }

    /**
     * 编辑视频
     */
    suspend fun editVideo(
        videoId: String,
        name: String
    ): Result<Any?> {
        return safeApiCall {
            requestEditVideo(videoId, name)
        }
    }

    private suspend fun requestEditVideo(
        videoId: String,
        name: String
    ): Result<Any?> {
        val dataService = retrofit.create(ServiceApi::class.java)
        // The body holds only the lowercase key "name". The video id goes to ServiceApi.editVideo
        // as a separate argument.
        val map = mapOf(
            "name" to name
        )
        val response = dataService.editVideo(videoId, createBody(map))
        return executeResponse(response)
    }
}
