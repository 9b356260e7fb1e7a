/*
 * Fetches one page of bill records for a given date from the Retrofit ServiceApi and turns the
 * reply into a Result. bill passes requestBill to safeApiCall, requestBill makes the network call,
 * and executeBillResponse decides between Success and Error from the reply's code.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.BillListInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class BillRepository : BaseRepository() {

    suspend fun bill(date: String, page: Int): Result<BillListInfoModel> {
        return safeApiCall { requestBill(date, page) }
    }

    suspend fun requestBill(date: String, page: Int): Result<BillListInfoModel> {
        // A new service proxy is created on every request rather than kept in a field.
        val apiService = retrofit.create(ServiceApi::class.java)
        val model = apiService.bill(date, page)
        return executeBillResponse(model)
    }

    suspend fun executeBillResponse(
        response: BillListInfoModel,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): Result<BillListInfoModel> {
        return coroutineScope {
            // Only code 0 counts as success; for example, code 1001 with msg "x" yields
            // Error(ErrorMessage(1001, "x")).
            if (response.code == 0) {
                // The optional hooks run inside coroutineScope before the Result is returned.
                // requestBill passes neither, so they are skipped there.
                successBlock?.let { it() }
                Result.Success(response)
            } else {
                errorBlock?.let { it() }
                Result.Error(
                    ErrorMessage(
                        response.code,
                        response.msg
                    )
                )
            }
        }
    }
}
