/*
 * Sends profile edits, organization edits, portrait and license uploads, and the user-info fetch
 * through ServiceApi, and returns each reply as a Result. Every public suspend function passes a
 * private request function to safeApiCall from BaseRepository. That request function builds a
 * ServiceApi from retrofit, makes one call, and hands the reply to executeResponse, or to
 * executeUserInfoResponse for user info. The calls share no state, so they can run in any order.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class UserInfoRepository : BaseRepository() {


    /**
     * 修改个人信息
     */
    suspend fun putPersonInfo(map: Map<String, Any>): Result<Any?> {
        return safeApiCall { requestPutPersonInfo(map) }
    }

    private suspend fun requestPutPersonInfo(map: Map<String, Any>): Result<Any?> {

        val api = retrofit.create(ServiceApi::class.java)
        // The field map goes through the inherited createBody before it is sent.
        val baseModel = api.putPersonInfo(createBody(map))

        return executeResponse(baseModel)
    }

    /**
     * 修改组织信息
     */
    suspend fun putOrgInfo(map: Map<String, Any>): Result<Any?> {
        return safeApiCall { requestPutOrgInfo(map) }
    }

    private suspend fun requestPutOrgInfo(map: Map<String, Any>): Result<Any?> {

        val api = retrofit.create(ServiceApi::class.java)
        val baseModel = api.putOrgInfo(createBody(map))

        return executeResponse(baseModel)
    }

    /**
     * 上传头像，profile_id 为空时不传
     */
    suspend fun uploadPortrait(md5: String, profile_id: String?): Result<UploadInfoModel> {
        return safeApiCall { requestUploadPortrait(md5, profile_id) }
    }

    private suspend fun requestUploadPortrait(
        md5: String,
        profile_id: String?
    ): Result<UploadInfoModel> {
        val map = HashMap<String, Any>()
        // profile_id is added only when it is non-null. A null id sends an empty map, while "7"
        // sends {"profile_id": "7"}.
        profile_id?.let {
            map["profile_id"] = profile_id
        }
        val api = retrofit.create(ServiceApi::class.java)
        val baseModel = api.uploadUserPortrait(md5, map)

        return executeResponse(baseModel)
    }


    /**
     * 上传资质文件
     */
    suspend fun uploadLicense(
        md5: String,
        type: Int,
        org: Int
    ): Result<UploadInfoModel> {
        return safeApiCall { requestUploadLicense(md5, type, org) }
    }

    private suspend fun requestUploadLicense(
        md5: String,
        type: Int,
        org: Int
    ): Result<UploadInfoModel> {
        val api = retrofit.create(ServiceApi::class.java)
        val baseModel = api.uploadLicense(md5, type, org)

        return executeResponse(baseModel)
    }
    /////////////*******用户信息******///////////

    suspend fun userInfo(): Result<UserInfoModel> {
        return safeApiCall { requestUserInfo() }
    }

    private suspend fun requestUserInfo(): Result<UserInfoModel> {

        val api = retrofit.create(ServiceApi::class.java)
        val baseModel = api.userInfo()

        // This reply is a UserInfoModel rather than the model that executeResponse takes, so its
        // code is checked here instead.
        return executeUserInfoResponse(baseModel)
    }

    private suspend fun executeUserInfoResponse(
        response: UserInfoModel,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): Result<UserInfoModel> {
        // coroutineScope gives the optional blocks a CoroutineScope receiver and waits for any
        // children they launch before it returns.
        return coroutineScope {
            // Only code 0 counts as success, and the success block runs before Success wraps the
            // reply.
            if (response.code == 0) {
                successBlock?.let { it() }
                Result.Success(response)
            } else {
                errorBlock?.let { it() }
                // A null code becomes -1. For example, code null with msg "x" gives
                // Error(ErrorMessage(-1, "x")).
                Result.Error(ErrorMessage(response.code ?: -1, response.msg))
            }
        }

    }

}
