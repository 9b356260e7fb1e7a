/*
 * Registers an account by sending mobile, code, password and country as one request body through
 * ServiceApi and passing the response to executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class SignUpRepository : BaseRepository() {

    /**
     * Runs requestSignUp through safeApiCall, which also receives the sign_up_failed text resolved
     * from AppContext each time signUp is called.
     */
    suspend fun signUp(mobile: String, code: String, password: String, country: String) =
        safeApiCall(
            { requestSignUp(mobile, code, password, country) },
            AppContext.getString(
                R.string.sign_up_failed
            )
        )

    private suspend fun requestSignUp(mobile: String, code: String, password: String, country: String) = retrofit.create(ServiceApi::class.java)
        .signUp(
            createBody(
                mapOf(
                    "mobile" to mobile,
                    "code" to code,
                    "password" to password,
                    "country" to country
                )
            )
        ).let { executeResponse(it) }

}
