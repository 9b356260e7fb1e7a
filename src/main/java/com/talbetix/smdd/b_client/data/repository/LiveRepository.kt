/*
 * Fetches and updates live-room data over HTTP: a push-stream address, a paged user list, and
 * reading and setting a room cover. Each public suspend method wraps its private request function
 * in safeApiCall. Each request function creates a ServiceApi from the shared retrofit instance and
 * passes the call's response to executeResponse to get a typed Result.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.LiveAddressModel
import com.talbetix.smdd.b_client.data.model.LiveCover
import com.talbetix.smdd.b_client.data.model.LiveUserListModel
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

/**
 *   直播间
 */
class LiveRepository : BaseRepository() {
    //直播间推流地址
    suspend fun liveAddress(quality: String, title: String, docId: String) =
        safeApiCall { requestLiveAddress(quality, title, docId) }

    /**
     * Passes quality, title and docId to ServiceApi.liveAddress unchanged.
     */
    private suspend fun requestLiveAddress(
        quality: String,
        title: String,
        docId: String
    ): Result<LiveAddressModel> {
        // type keeps its default, so docId must be passed by name.
        return executeResponse(retrofit.create(ServiceApi::class.java).liveAddress(quality, title, docId = docId))
    }

    suspend fun userList(userId: String, pageNum: Int) =
        safeApiCall { requestUserList(userId, pageNum) }

    private suspend fun requestUserList(
        userId: String,
        pageNum: Int
    ): Result<LiveUserListModel> {
        // A new ServiceApi proxy is created on every call, and pageNum is forwarded as given.
        return executeResponse(retrofit.create(ServiceApi::class.java).userList(userId, pageNum))
    }

    //获取直播封面 liveRoomId 房间ID
    suspend fun cover(liveRoomId: String) = safeApiCall { requestCover(liveRoomId) }

    private suspend fun requestCover(liveRoomId: String): Result<LiveCover> {
        // liveRoomId is the room ID, as the comment on cover says.
        return executeResponse(retrofit.create(ServiceApi::class.java).liveCover(liveRoomId))
    }

    //设置直播封面
    suspend fun setCover(md5: String, coverId: String) =
        safeApiCall { requestSetCover(md5, coverId) }

    private suspend fun requestSetCover(
        md5: String,
        coverId: String
    ): Result<UploadInfoModel> {
        // Returns an UploadInfoModel result, unlike cover, which returns LiveCover.
        return executeResponse(retrofit.create(ServiceApi::class.java).setLiveCover(md5, coverId))
    }


}
