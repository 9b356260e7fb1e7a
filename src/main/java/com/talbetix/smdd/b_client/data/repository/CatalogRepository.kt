/*
 * Provides suspend functions that list, delete, add and rename the catalogs of a subject through
 * ServiceApi, each returning a Result. Every public function passes its private request function
 * to safeApiCall from BaseRepository. addCatalog and editCatalog also pass a failure message read
 * from string resources, while the other two pass none. Each request builds a new ServiceApi from
 * the shared retrofit instance and hands the response to executeResponse. No state is kept between
 * calls, so they can run in any order.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.CatalogListModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class CatalogRepository : BaseRepository() {

    /**
     * pageNo goes to the API unchanged, with no range check here.
     */
    suspend fun catalogList(subjectId: String, pageNo: Int): Result<CatalogListModel> {
        return safeApiCall { requestCatalogList(subjectId, pageNo) }
    }

    private suspend fun requestCatalogList(subjectId: String, pageNo: Int): Result<CatalogListModel> {
        val apiService = retrofit.create(ServiceApi::class.java)
        return executeResponse(apiService.catalogList(subjectId, pageNo))
    }

    suspend fun deleteCatalog(catalogId: String): Result<Any?> {
        return safeApiCall { requestDeleteCatalog(catalogId) }
    }

    private suspend fun requestDeleteCatalog(catalogId: String): Result<Any?> {
        val apiService = retrofit.create(ServiceApi::class.java)
        return executeResponse(apiService.deleteCatalog(catalogId))
    }

    suspend fun addCatalog(subjectId: String, catalogName: String, index: Int): Result<Any?> {
        return safeApiCall({ requestAddCatalog(subjectId, catalogName, index) }, AppContext.getString(R.string.add_catalog_failed))
    }

    private suspend fun requestAddCatalog(subjectId: String, catalogName: String, index: Int): Result<Any?> {
        val apiService = retrofit.create(ServiceApi::class.java)

        // These keys are turned into the request body by createBody; index stays an Int beside the
        // String values.
        val map = mapOf(
            "subjectId" to subjectId,
            "title" to catalogName,
            "index" to index
        )

        val body = createBody(map)
        return executeResponse(apiService.addCatalog(body))
    }

    suspend fun editCatalog(catalogId: String, catalogName: String): Result<Any?> {
        return safeApiCall({ requestEditCatalog(catalogId, catalogName) }, AppContext.getString(R.string.edit_catalog_failed))
    }

    private suspend fun requestEditCatalog(catalogId: String, catalogName: String): Result<Any?> {
        val apiService = retrofit.create(ServiceApi::class.java)

        // Unlike the add body, this one carries the catalog id in place of subjectId and sends no
        // index.
        val map = mapOf(
            "id" to catalogId,
            "title" to catalogName
        )

        val body = createBody(map)
        return executeResponse(apiService.editCatalog(body))
    }
}
