/*
 * Fetches one document, deletes a document or lists documents through ServiceApi. Each public call
 * passes its request method to safeApiCall. Each request method builds a ServiceApi from the
 * shared retrofit instance and hands the call's response to executeResponse. Both safeApiCall and
 * executeResponse come from BaseRepository.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.DocInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class DocsRepository : BaseRepository() {

    /**
     * 供用户查看的文档。
     *
     * */
    suspend fun doc(id: String): Result<DocInfoModel> =
        safeApiCall {
            requestDoc(id)
        }

    suspend fun requestDoc(id: String): Result<DocInfoModel> {
        val apiService = retrofit.create(ServiceApi::class.java)
        return executeResponse(apiService.doc(id))
    }

    /**
     * 删除文档。
     *
     * */
    suspend fun deleteDoc(id: String): Result<Any?> =
        safeApiCall {
            requestDeleteDoc(id)
        }

    suspend fun requestDeleteDoc(id: String): Result<Any?> {
        val apiService = retrofit.create(ServiceApi::class.java)
        return executeResponse(apiService.deleteDoc(id))
    }

    suspend fun docs(): Result<List<DocInfoModel>> =
        safeApiCall {
            requestDocs()
        }

    /**
     * Unlike requestDoc and requestDeleteDoc, this method is private, so other classes can fetch
     * the list only through docs().
     */
    private suspend fun requestDocs(): Result<List<DocInfoModel>> {
        val apiService = retrofit.create(ServiceApi::class.java)
        return executeResponse(apiService.docs())
    }

}
