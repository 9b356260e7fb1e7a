/*
 * Wraps three ServiceApi section calls: listing, deleting and renaming. Each public suspend method
 * passes a private request function to safeApiCall, and that function hands the API response to
 * executeResponse to yield a Result.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit

class SectionRepository : BaseRepository() {

    suspend fun sectionList(subjectId: String, catalogId: String?): Result<List<SectionInfoModel>> {
        return safeApiCall { requestSectionList(subjectId, catalogId) }
    }

    private suspend fun requestSectionList(
        subjectId: String,
        catalogId: String?
    ): Result<List<SectionInfoModel>> {
        // LinkedHashMap keeps insertion order, so subjectId always comes before the optional
        // chapterId in the map sent to sectionList.
        val map = LinkedHashMap<String, String>()
        map["subjectId"] = subjectId
        // A null catalogId leaves out the key entirely, so sections are requested by subjectId
        // alone; a non-null value is sent under the key "chapterId".
        catalogId?.let { map["chapterId"] = it }
        // retrofit.create builds a new ServiceApi proxy on every call.
        return executeResponse(retrofit.create(ServiceApi::class.java).sectionList(map))
    }

    suspend fun deleteSection(sectionId: String): Result<Any?> {
        return safeApiCall { requestDeleteSection(sectionId) }
    }

    /**
     * This is the one deleteSection calls; it issues the delete request, not a list request.
     */
    private suspend fun requestDeleteSection(sectionId: String): Result<Any?> {
        return executeResponse(retrofit.create(ServiceApi::class.java).deleteSection(sectionId))
    }

    suspend fun editSection(sectionId: String, sectionName: String): Result<Any?> {
        return safeApiCall { requestEditSection(sectionId, sectionName) }
    }

    private suspend fun requestEditSection(sectionId: String, sectionName: String): Result<Any?> {
        val map = LinkedHashMap<String, String>()
        map["id"] = sectionId
        map["name"] = sectionName
        // Unlike the list request, the edit passes id and name through createBody instead of
        // sending the map directly.
        val params = createBody(map)
        return executeResponse(retrofit.create(ServiceApi::class.java).editSection(params))
    }
}
