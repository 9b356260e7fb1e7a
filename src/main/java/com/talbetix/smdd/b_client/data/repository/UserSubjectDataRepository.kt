/*
 * Two suspend queries for the data page, each run inside safeApiCall. Each builds ServiceApi from
 * the shared retrofit, awaits one endpoint, and maps code 0 to Success with the whole model; any
 * other code becomes Error.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.http_exception.ErrorMessage
import com.talbetix.smdd.b_client.data.model.SubjectListModel
import com.talbetix.smdd.b_client.data.model.UserSubjectSalesModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

/**
 * The data page: sales totals and the paged subject list. Both answer with bare models, code 0 = success.
 */
class UserSubjectDataRepository : BaseRepository() {

    //销售统计
    suspend fun subjectSales(): Result<UserSubjectSalesModel> = safeApiCall {
        val response = retrofit.create(ServiceApi::class.java).subjectSales()
        // The code is passed to ErrorMessage as it is, and the text comes from message. Example:
        // code 5 gives Error(5, message).
        if (response.code == 0) Result.Success(response) else Result.Error(ErrorMessage(response.code, response.message))
    }

    //专题列表
    suspend fun subjectSalesList(pageNo: Int): Result<SubjectListModel> = safeApiCall {
        // pageNo goes to the endpoint unchanged.
        val response = retrofit.create(ServiceApi::class.java).subjectSalesList(pageNo)
        if (response.code == 0) Result.Success(response) else Result.Error(ErrorMessage(response.code, response.message))
    }
}
