/*
 * Resets a forgotten password and changes a known one through ServiceApi; each public call runs
 * its request inside the inherited safeApiCall, building a RequestBody from a string map with
 * createBody and turning the response into a Result with executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import okhttp3.RequestBody

class ResetPasswordRepository : BaseRepository() {

    /**
     * Only this call passes safeApiCall a second argument, the localized password_reset_failed
     * text read through AppContext; changePassword passes none.
     */
    suspend fun resetPassword(mobile: String, code: String, password: String, country: String) =
        safeApiCall({
            // The body is built inside the lambda, so it is created only when safeApiCall invokes
            // the block.
            val body = createBody(
                mapOf(
                    "mobile" to mobile,
                    "code" to code,
                    "password" to password,
                    "country" to country
                )
            )
            requestReset(body)
        }, AppContext.getString(R.string.password_reset_failed))

    private suspend fun requestReset(body: RequestBody): Result<Any?> {
        val response = retrofit.create(ServiceApi::class.java).resetPassword(body)
        return executeResponse(response)
    }

    suspend fun changePassword(oldPassword: String, newPassword: String) =
        safeApiCall({ requestChangePassword(oldPassword, newPassword) })

    suspend fun requestChangePassword(
        oldPassword: String,
        newPassword: String
    ): Result<Any?> {
        val body = createBody(mapOf("oldPassword" to oldPassword, "newPassword" to newPassword))
        val response = retrofit.create(ServiceApi::class.java).changePassword(body)
        return executeResponse(response)
    }

}
