/*
 * Requests an SMS for a mobile number, type and country through the sendSMS endpoint, wrapping the
 * call in safeApiCall and its response in executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class SendSMSRepository :BaseRepository() {

    /**
     * The send_sms_failed string, read from AppContext, is given to safeApiCall as its second
     * argument.
     */
    suspend fun sendSMS(mobile: String, type: Int, country: String) = safeApiCall(
        { requestSMS(mobile, type, country) }, AppContext.getString(R.string.send_sms_failed)
    )

    private suspend fun requestSMS(
        mobile: String,
        type: Int,
        country: String
    ): Result<*> {
        return executeResponse(
            retrofit.create(ServiceApi::class.java).sendSMS(mobile, type, country)
        )
    }
}
