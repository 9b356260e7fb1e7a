/*
 * Fetches one page of authors and deletes an author by id through the ServiceApi Retrofit
 * interface. Each action is a pair: a public method that runs the request inside safeApiCall, and
 * a request method that maps the response code through executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.AuthorListModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class AuthorListRepository : BaseRepository() {

    suspend fun authorList(pageNo: Int) =
        safeApiCall({ requestAuthorList(pageNo) })

    /**
     * Called directly, a request method lets exceptions escape; only the safeApiCall wrappers
     * above turn them into Result.Error.
     */
    suspend fun requestAuthorList(pageNo: Int): Result<AuthorListModel> {
        val api = retrofit.create(ServiceApi::class.java)
        return executeResponse(api.authorList(pageNo))
    }

    /**
     * This calls requestDeleteAuthor, which sends the delete call.
     */
    suspend fun deleteAuthor(authorId: String) =
        safeApiCall({ requestDeleteAuthor(authorId) })

    // 删除作者请求
    suspend fun requestDeleteAuthor(authorId: String): Result<Any?> {
        val api = retrofit.create(ServiceApi::class.java)
        return executeResponse(api.deleteAuthor(authorId))
    }

}
