/*
 * Sends add and edit requests for a subject to ServiceApi and returns a Result of UploadInfoModel.
 * Each public method builds an optional Content-MD5 header map and a request map, then turns the
 * map into a RequestBody with createBody. It passes a private request method to safeApiCall. That
 * method creates the ServiceApi from retrofit and hands the response to executeResponse. Both
 * paths build the same body, except that adding puts the identifier under "ID" and editing puts it
 * under "Id".
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import okhttp3.RequestBody

class AddEditSubjectRepository : BaseRepository() {

    /**
     * 添加，编辑专题
     */
    suspend fun addSubject(
        md5: String?,
        id: String?,
        type: Int?,
        title: String?,
        category: String?,
        introduction: String?,
        teachers: ArrayList<String>?,
        catalogType: Int?,
        purchaseWay: Int?,
        price: Int?,
        updateCover: Boolean,
        updateSubjectCover: Boolean
    ): Result<UploadInfoModel?> {
        // The Content-MD5 header is sent only when md5 is non-null. When md5 is null, the header
        // map stays empty.
        val headerMap = hashMapOf<String, String>()
        md5?.let {
            headerMap["Content-MD5"] = it
        }
        // These six keys are always present, even when their value is null. How a null value is
        // written depends on createBody.
        val requestMap = hashMapOf<String, Any?>(
            "Title" to title,
            "Category" to category,
            "Introduction" to introduction,
            "Teachers" to teachers,
            "UpdateCover" to updateCover,
            "UpdateSubjectCover" to updateSubjectCover
        )
        // The optional fields below are added only when non-null, so an absent key differs from
        // the null-valued keys above. Adding stores the identifier under "ID".
        id?.let {
            requestMap["ID"] = it
        }
        type?.let {
            requestMap["Type"] = it
        }
        catalogType?.let {
            requestMap["CatalogType"] = it
        }
        purchaseWay?.let {
            requestMap["PurchaseWay"] = purchaseWay
        }
        // Price is kept only for purchaseWay 0. With purchaseWay 0 and price 1999 the body gets
        // "Price" 1999. With purchaseWay 1 and the same price, Price is omitted. A null price is
        // omitted in every case.
        if (purchaseWay != null && purchaseWay == 0) {
            price?.let { requestMap["Price"] = price }
        }
        // The request runs inside safeApiCall, and the Result it yields is returned to the caller.
        return safeApiCall {
            requestAddSubject(headerMap, createBody(requestMap))
        }
    }

    private suspend fun requestAddSubject(
        headerMap: Map<String, String>,
        requestBody: RequestBody
    ): Result<UploadInfoModel> {
        // A new ServiceApi is created from retrofit on every call.
        val dataService = retrofit.create(ServiceApi::class.java)
        val response = dataService.addSubject(headerMap, requestBody)
        return executeResponse(response)
    }

    /**
     * Builds the same header and body as addSubject. Price defaults to null, so callers may leave
     * it out.
     */
    suspend fun editSubject(
        md5: String?,
        id: String?,
        type: Int?,
        title: String?,
        category: String?,
        introduction: String?,
        teachers: ArrayList<String>?,
        catalogType: Int?,
        purchaseWay: Int?,
        price: Int? = null,
        updateCover: Boolean,
        updateSubjectCover: Boolean
    ): Result<UploadInfoModel?> {
        val headerMap = hashMapOf<String, String>()
        md5?.let {
            headerMap["Content-MD5"] = it
        }
        val requestMap = hashMapOf<String, Any?>(
            "Title" to title,
            "Category" to category,
            "Introduction" to introduction,
            "Teachers" to teachers,
            "UpdateCover" to updateCover,
            "UpdateSubjectCover" to updateSubjectCover
        )
        id?.let {
            // Editing stores the identifier under "Id", where addSubject uses "ID".
            requestMap["Id"] = it
        }
        type?.let {
            requestMap["Type"] = it
        }
        catalogType?.let {
            requestMap["CatalogType"] = it
        }
        purchaseWay?.let {
            requestMap["PurchaseWay"] = purchaseWay
        }
        if (purchaseWay != null && purchaseWay == 0) {
            price?.let { requestMap["Price"] = price }
        }
        return safeApiCall {
            requestEditSubject(headerMap, createBody(requestMap))
        }
    }

    private suspend fun requestEditSubject(
        headerMap: Map<String, String>,
        requestBody: RequestBody
    ): Result<UploadInfoModel> {
        val dataService = retrofit.create(ServiceApi::class.java)
        val response = dataService.editSubject(headerMap, requestBody)
        return executeResponse(response)
    }
}
