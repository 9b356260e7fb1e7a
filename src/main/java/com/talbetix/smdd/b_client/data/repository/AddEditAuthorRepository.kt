/*
 * Sends add-author and edit-author requests to the server and turns each reply into a Result of
 * UploadInfoModel. Each public suspend method hands a private request function to BaseRepository's
 * safeApiCall. That request function creates the ServiceApi from retrofit, packs the fields into a
 * body with createBody and passes the reply to executeResponse.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class AddEditAuthorRepository : BaseRepository() {

    /**
     * The error text is read from resources as soon as addAuthor is called, before safeApiCall
     * runs the request.
     */
    suspend fun addAuthor(md5: String, name: String, resume: String) =
        safeApiCall(call = { requestAddAuthor(md5, name, resume) }, errorMessage = AppContext.getString(R.string.add_author_failed))

    private suspend fun requestAddAuthor(md5: String, name: String, resume: String): Result<UploadInfoModel?> {
        val service = retrofit.create(ServiceApi::class.java)
        // md5 goes to ServiceApi as its own argument, not inside the body.
        val params = mapOf<String, String>("name" to name, "resume" to resume)
        val body = createBody(params)
        val response = service.addAuthor(md5, body)
        return executeResponse(response)
    }

    suspend fun editAuthor(md5: String, name: String, resume: String, id: String, updateProfile: Boolean) =
        safeApiCall(call = { requestEditAuthor(md5, name, resume, id, updateProfile) }, errorMessage = AppContext.getString(R.string.edit_author_failed))

    private suspend fun requestEditAuthor(
        md5: String,
        name: String,
        resume: String,
        id: String,
        updateProfile: Boolean
    ): Result<UploadInfoModel?> {
        val service = retrofit.create(ServiceApi::class.java)
        // The map is typed Any because the Boolean updateProfile sits beside the String fields.
        val params = mapOf<String, Any>("name" to name, "resume" to resume, "id" to id, "updateProfile" to updateProfile)
        val body = createBody(params)
        val response = service.editAuthor(md5, body)
        return executeResponse(response)
    }
}
