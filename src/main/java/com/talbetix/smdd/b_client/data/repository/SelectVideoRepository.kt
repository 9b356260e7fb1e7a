/*
 * Fetches a page of the user's videos, fetches the ids of videos already bound to a subject, and
 * binds chosen videos. Each public suspend function wraps its private request in safeApiCall. The
 * request creates a ServiceApi from retrofit, calls one endpoint and passes the response to
 * executeResponse to get a Result.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.BindedVideoIdListModel
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.data.model.VideoListModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class SelectVideoRepository : BaseRepository(){

    suspend fun userVideoList(page:Int) = safeApiCall { requestVideoList(page) }
    private suspend fun requestVideoList(page:Int): Result<VideoListModel> =
        executeResponse(retrofit.create(ServiceApi::class.java).userAllVideoList(page))

    suspend fun bindedVideoList(subjectId:String) = safeApiCall { requestBindedVideoList(subjectId) }
    /**
     * The ids of the videos already bound to the subject.
     */
    private suspend fun requestBindedVideoList(subjectId:String): Result<BindedVideoIdListModel> =
        executeResponse(retrofit.create(ServiceApi::class.java).bindedVideoList(subjectId))

    suspend fun bindVideos(catalogId:String,subjectId:String,videosData: List<VideoInfoModel>) = safeApiCall {
        requestBindVideos(catalogId,subjectId,videosData) }
    private suspend fun requestBindVideos(catalogId:String,subjectId:String,videosData: List<VideoInfoModel>): Result<Any?> {
        val data = mutableMapOf<String,Any>()
        // Each video is converted with toBindVideoInfo, and the list is sent under the sections
        // key.
        val content = videosData.map { it.toBindVideoInfo() }
        // Without a catalog the videos are bound to the whole subject
        if(catalogId.isNullOrEmpty()){
            data["subjectId"] = subjectId
        }
        else{
            // With a non-empty catalogId such as "c1", the map holds chapterId=c1 and no
            // subjectId, so the subject is not sent.
            data["chapterId"] = catalogId
        }
        data["sections"] = content
        return executeResponse(retrofit.create(ServiceApi::class.java).bindVideos(createBody(data)))
    }
}
