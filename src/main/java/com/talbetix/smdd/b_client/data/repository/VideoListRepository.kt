/*
 * Exposes three video operations (paged listing, deletion and cancellation) as suspend calls that
 * return Result. Each public method passes its private request function to safeApiCall, and each
 * request function hands the ServiceApi call's result to executeResponse; both helpers are
 * inherited from BaseRepository.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.VideoListModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import retrofit2.create

class VideoListRepository : BaseRepository() {

    suspend fun videoList(pageNo: Int, status: String): Result<VideoListModel> {
        return safeApiCall { requestVideoList(pageNo, status) }
    }

    private suspend fun requestVideoList(
        pageNo: Int,
        status: String
    ): Result<VideoListModel> {
        // A new ServiceApi implementation is created from the shared retrofit instance on every
        // request, and pageNo and status reach the endpoint unchanged.
        return executeResponse(retrofit.create<ServiceApi>().videoList(pageNo, status))
    }

    suspend fun deleteVideo(videoId: String): Result<Any?> {
        return safeApiCall { requestDeleteVideo(videoId) }
    }

    private suspend fun requestDeleteVideo(videoId: String): Result<Any?> {
        return executeResponse(retrofit.create<ServiceApi>().deleteVideo(videoId))
    }

    suspend fun cancelVideo(videoId: String): Result<Any?> {
        return safeApiCall { requestCancelVideo(videoId) }
    }

    private suspend fun requestCancelVideo(videoId: String): Result<Any?> {
        return executeResponse(retrofit.create<ServiceApi>().cancelVideo(videoId))
    }


}
