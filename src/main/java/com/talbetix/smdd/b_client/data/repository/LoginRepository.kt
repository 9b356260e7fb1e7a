/*
 * Logs a user in by posting the mobile number, password and country to the login endpoint and
 * turning the reply into a Result. login hands the work to safeApiCall, requestLogin builds the
 * body and calls the API, and executeResponse maps the reply's code to Success or Error.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class LoginRepository : BaseRepository() {

    suspend fun login(
        mobile: String,
        password: String,
        country: String
    ): Result<UserInfoModel> {
        return safeApiCall(
            call = { requestLogin(mobile, password, country) },
            errorMessage = AppContext.getString(R.string.login_failed),
        )
    }

    private suspend fun requestLogin(
        mobile: String,
        password: String,
        country: String
    ): Result<UserInfoModel> {
        val api = retrofit.create(ServiceApi::class.java)
        // The mobile number is sent under the "username" key.
        val params: Map<String, Any> =
            mapOf("username" to mobile, "password" to password, "country" to country)
        val body = createBody(params)
        return executeResponse(api.login(body))
    }

    private suspend fun executeResponse(
        response: UserInfoModel,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): Result<UserInfoModel> {
        // coroutineScope lets the optional blocks run as suspend lambdas with the scope as
        // receiver; requestLogin passes neither, so only the Result mapping happens.
        return coroutineScope {
            // Only code 0 counts as success; a code of 1001 gives Error(1001, msg), and a null
            // code gives Error(-1, msg).
            if (response.code == 0) {
                successBlock?.let { it() }
                Result.Success(response)
            } else {
                errorBlock?.let { it() }
                Result.Error(ErrorMessage(response.code ?: -1, response.msg))
            }
        }
    }

}
