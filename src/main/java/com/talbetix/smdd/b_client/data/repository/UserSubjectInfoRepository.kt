/*
 * Four suspend queries, each run inside safeApiCall and each independent of the others, so callers
 * may run them in any order or together. Each one creates ServiceApi from the shared retrofit and
 * awaits one endpoint. It then returns Success holding the whole model when code is 0, and Error
 * otherwise.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.UserFocusModel
import com.talbetix.smdd.b_client.data.model.UserIncomeModel
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.data.model.UserPurchasesModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

/**
 * The home page's account summary: profile, income, followers and purchases. Each endpoint answers with a
 * bare model whose code 0 means success; a missing code is reported as -1.
 */
class UserSubjectInfoRepository : BaseRepository() {

    //用户信息
    suspend fun userInfo(): Result<UserInfoModel> = safeApiCall {
        val response = retrofit.create(ServiceApi::class.java).userSubjectInfo()
        // A null code fails the == 0 test, so it lands in Error, where ?: -1 gives ErrorMessage a
        // non-null code. Example: code 3 gives Error(3, msg); code null gives Error(-1, msg).
        if (response.code == 0) Result.Success(response) else Result.Error(ErrorMessage(response.code ?: -1, response.msg))
    }

    //总收入
    suspend fun userIncome(): Result<UserIncomeModel> = safeApiCall {
        val response = retrofit.create(ServiceApi::class.java).userIncome()
        if (response.code == 0) Result.Success(response) else Result.Error(ErrorMessage(response.code ?: -1, response.msg))
    }

    //关注数
    suspend fun userFocusNum(): Result<UserFocusModel> = safeApiCall {
        val response = retrofit.create(ServiceApi::class.java).userFocusNum()
        if (response.code == 0) Result.Success(response) else Result.Error(ErrorMessage(response.code ?: -1, response.msg))
    }

    //已购数
    suspend fun userPurchases(): Result<UserPurchasesModel> = safeApiCall {
        val response = retrofit.create(ServiceApi::class.java).userPurchases()
        // The error text here comes from message, not msg as in the three calls above.
        if (response.code == 0) Result.Success(response) else Result.Error(ErrorMessage(response.code ?: -1, response.message))
    }
}
