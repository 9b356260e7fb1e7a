/*
 * Declares the Retrofit endpoints the client calls on its backend, covering course subjects with
 * their chapters, sections and videos, teachers, accounts and login, live rooms, documents,
 * statistics, notifications, billing and upgrade checks. Retrofit generates the implementation at
 * runtime and maps each argument to a header, query pair, path segment or caller-built
 * RequestBody, then converts the response body into the declared model. Every method except
 * uploadFileSync and download is a suspend function that must run inside a coroutine and, because
 * it returns a model rather than a Response, throws on a non-2xx status. Relative paths resolve
 * against the Retrofit instance's base URL, while methods taking @Url go to the absolute address
 * they are given.
 */
package com.talbetix.smdd.b_client.http.api

import com.talbetix.smdd.b_client.data.model.AliPayInfoModel
import com.talbetix.smdd.b_client.data.model.AuditSubjectListModel
import com.talbetix.smdd.b_client.data.model.AuthorListModel
import com.talbetix.smdd.b_client.data.model.BaseModel
import com.talbetix.smdd.b_client.data.model.BillListInfoModel
import com.talbetix.smdd.b_client.data.model.BindedVideoIdListModel
import com.talbetix.smdd.b_client.data.model.CatalogListModel
import com.talbetix.smdd.b_client.data.model.DocInfoModel
import com.talbetix.smdd.b_client.data.model.FeedbackModel
import com.talbetix.smdd.b_client.data.model.LiveAddressModel
import com.talbetix.smdd.b_client.data.model.LiveCover
import com.talbetix.smdd.b_client.data.model.LiveUserListModel
import com.talbetix.smdd.b_client.data.model.MessageData
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.talbetix.smdd.b_client.data.model.ShareCodeListModel
import com.talbetix.smdd.b_client.data.model.StatisticsDataModel
import com.talbetix.smdd.b_client.data.model.SubjectClassifyModel
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.data.model.SubjectListModel
import com.talbetix.smdd.b_client.data.model.UpgradeInfoModel
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.data.model.UserAuthStatusModel
import com.talbetix.smdd.b_client.data.model.UserFocusModel
import com.talbetix.smdd.b_client.data.model.UserIncomeModel
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.data.model.UserPurchasesModel
import com.talbetix.smdd.b_client.data.model.UserSubjectSalesModel
import com.talbetix.smdd.b_client.data.model.VideoListModel
import com.talbetix.smdd.b_client.data.model.VideoMediaInfoModel

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ServiceApi {

    /**
     * The caller builds the whole subject body, and each entry of headerMap becomes a request
     * header. For subjects POST creates and PUT edits, which is the reverse of the chapter
     * endpoints below.
     */
    @POST("/sdc/vodproxy/subject")
    suspend fun addSubject(@HeaderMap headerMap: Map<String, String>, @Body body: RequestBody): BaseModel<UploadInfoModel>

    @PUT("/sdc/vodproxy/subject")
    suspend fun editSubject(@HeaderMap headerMap: Map<String, String>, @Body body: RequestBody): BaseModel<UploadInfoModel>

    @GET("/sdc/vodproxy/category/tree")
    suspend fun subjectClassify(): SubjectClassifyModel

    /**
     * Shares its path with subjectSalesList, but this variant sends a status filter while the
     * other sends no status parameter at all.
     */
    @GET("/sdc/vodproxy/author/subject")
    suspend fun subjectList(@Query("status") status: Int, @Query("pageNo") pageNo: Int): SubjectListModel


    @GET("/sdc/vodproxy/author/subject")
    suspend fun subjectSalesList(@Query("pageNo") pageNo: Int): SubjectListModel

    @GET("/sdc/vodproxy/subject/introduce")
    suspend fun subjectInfo(@Query("id") id: String): SubjectInfoModel

    @GET("/sdc/vodproxy/subject/catalog")
    suspend fun subjectVideos(@Query("id") id: String): BaseModel<CatalogListModel>

    /**
     * Same path as subjectVideos, plus a page parameter; note that this endpoint pages with "page"
     * while subjectList pages with "pageNo".
     */
    @GET("/sdc/vodproxy/subject/catalog")
    suspend fun catalogList(@Query("id") id: String, @Query("page") pageNo: Int): BaseModel<CatalogListModel>

    /**
     * For chapters, PUT creates, POST edits and DELETE removes by id, so swapping the verb runs a
     * different operation on the same path.
     */
    @PUT("/sdc/vodproxy/subject/chapter")
    suspend fun addCatalog(@Body body: RequestBody): BaseModel<*>

    @DELETE("/sdc/vodproxy/subject/chapter")
    suspend fun deleteCatalog(@Query("id") chapterId: String): BaseModel<*>

    @POST("/sdc/vodproxy/subject/chapter")
    suspend fun editCatalog(@Body body: RequestBody): BaseModel<*>

    /**
     * Despite the name, this is a GET to an auth path that returns UploadInfoModel and sends no
     * file bytes. Retrofit leaves out the Content-MD5 header or the name query when the value is
     * null.
     */
    @GET("/sdc/fms/videos/auth")
    suspend fun addVideo(@Header("Content-MD5") md5: String?, @Query("size") size: Long, @Query("name") name: String?): BaseModel<UploadInfoModel>

    @PUT("/sdc/fms/videos/{id}")
    suspend fun editVideo(@Path("id") videoId: String, @Body body: RequestBody): BaseModel<*>

    @DELETE("/sdc/fms/videos/{id}")
    suspend fun deleteVideo(@Path("id") videoId: String): BaseModel<*>


    @POST
    suspend fun uploadFile(@Url url: String, @Header("Content-MD5") md5: String, @Header("Authorization") authorization: String, @Header("Bmi-Expires") expires: Int, @Header("X-Content-Range") range: String?, @Body body: RequestBody): String

    /**
     * Sends the same request as uploadFile, but returns a Call: execute() runs it on the current
     * thread, so it cannot be used on the Android main thread, while enqueue() runs it
     * asynchronously.
     */
    @POST
    fun uploadFileSync(@Url url: String, @Header("Content-MD5") md5: String, @Header("Authorization") authorization: String, @Header("Bmi-Expires") expires: Int, @Header("X-Content-Range") range: String?, @Body body: RequestBody): Call<String>

    @GET("/sdc/fms/videos/{id}/url")
    suspend fun videoPath(@Path("id") id: String, @QueryMap map: Map<String, @JvmSuppressWildcards Any?>): BaseModel<VideoMediaInfoModel>


    /**
     * Teachers follow the subject convention, where POST creates and PUT edits, and both send the
     * content MD5 as a header.
     */
    @POST("/sdc/vodproxy/teacher")
    suspend fun addAuthor(@Header("Content-MD5") md5: String, @Body body: RequestBody): BaseModel<UploadInfoModel>

    @PUT("/sdc/vodproxy/teacher")
    suspend fun editAuthor(@Header("Content-MD5") md5: String, @Body body: RequestBody): BaseModel<UploadInfoModel>

    /**
     * The id fills the path segment and is percent-encoded by Retrofit.
     */
    @DELETE("/sdc/vodproxy/teacher/{teacherId}")
    suspend fun deleteAuthor(@Path("teacherId") authorId: String): BaseModel<Any?>

    @GET("/sdc/vodproxy/teacher/list")
    suspend fun authorList(@Query("pageNo") pageNo: Int): BaseModel<AuthorListModel>

    @GET("/sdc/vodproxy/subject/videos")
    suspend fun bindedVideoList(@Query("id") subjectId: String): BaseModel<BindedVideoIdListModel>

    @GET("/sdc/fms/videos/binding")
    suspend fun userAllVideoList(@Query("page") page: Int): BaseModel<VideoListModel>

    /**
     * The whole query string comes from the map, so the parameter names are chosen by the caller
     * rather than fixed here.
     */
    @GET("/sdc/vodproxy/subject/sections")
    suspend fun sectionList(@QueryMap map: Map<String, String>): BaseModel<List<SectionInfoModel>>

    @POST("/sdc/vodproxy/subject/section")
    suspend fun editSection(@Body body: RequestBody): BaseModel<*>

    @DELETE("/sdc/vodproxy/subject/section")
    suspend fun deleteSection(@Query("id") sectionId: String): BaseModel<*>

    /**
     * On the section path PUT binds videos, POST edits and DELETE removes, so the verb alone
     * selects the operation.
     */
    @PUT("/sdc/vodproxy/subject/section")
    suspend fun bindVideos(@Body body: RequestBody): BaseModel<*>

    @POST("/sdc/vodproxy/subject/status")
    suspend fun publishSubjects(@Body body: RequestBody): BaseModel<*>

    @POST("/sdc/vodproxy/subject/audit")
    suspend fun cancelAudit(@Body body: RequestBody): BaseModel<*>


    @GET("/sdc/vodproxy/author/audits")
    suspend fun auditList(@Query("status") status: Int, @Query("pageNo") pageNo: Int): BaseModel<AuditSubjectListModel>

    @PUT("/sdc/vodproxy/subject/sharecode")
    suspend fun createCode(@Body body: RequestBody): BaseModel<Any?>

    /**
     * A caller that omits pageSize sends pageSize=10.
     */
    @GET("/sdc/vodproxy/subject/sharecode/list")
    suspend fun getShareCodeList(@Query("type") type: Int, @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int = 10): ShareCodeListModel

    @POST("/sdc/ums/signup")
    suspend fun signUp(@Body body: RequestBody): BaseModel<Any?>

    @GET("/sdc/ums/smscode")
    suspend fun sendSMS(@Query("mobile") mobile: String, @Query("type") type: Int, @Query("country") country: String): BaseModel<Any?>

    @POST("/sdc/ums/login")
    suspend fun login(@Body body: RequestBody): UserInfoModel

    @PUT("/sdc/ums/user/password")
    suspend fun changePassword(@Body body: RequestBody): BaseModel<Any?>

    @PUT("/sdc/ums/user/password/reset")
    suspend fun resetPassword(@Body body: RequestBody): BaseModel<Any?>

    /**
     * Without an argument, the request still carries id=0, because Kotlin fills in the default
     * before Retrofit sees the call.
     */
    @GET("/sdc/ums/organization/info")
    suspend fun userInfo(@Query("id") id: Int = 0): UserInfoModel

    @GET("/sdc/ums/organization/intro")
    suspend fun userSubjectInfo(@Query("id") id: Int = 0): UserInfoModel

    @GET("/sdc/ums/certification/result")
    suspend fun userAuthStatus(): UserAuthStatusModel

    @PUT("/sdc/ums/organizations/person")
    suspend fun putPersonInfo(@Body body: RequestBody): BaseModel<Any?>

    @PUT("/sdc/ums/organizations/org")
    suspend fun putOrgInfo(@Body body: RequestBody): BaseModel<Any?>

    @PUT("/sdc/ums/user/alipay")
    suspend fun confirmAliMsg(@Body body: RequestBody): BaseModel<Any?>

    @GET("/sdc/lms/rooms/cover/auth")
    suspend fun setLiveCover(@Header("Content-MD5") md5: String, @Query("id") coverId: String): BaseModel<UploadInfoModel>

    @GET("/sdc/fms/videos")
    suspend fun videoList(@Query("page") pageNo: Int, @Query("status") status: String): BaseModel<VideoListModel>

    /**
     * Unlike videoPath, this map's values are non-null Any, and each entry is added as a query
     * pair next to the Content-MD5 header.
     */
    @GET("/sdc/ums/users/profile/auth")
    suspend fun uploadUserPortrait(@Header("Content-MD5") md5: String, @QueryMap map: Map<String, @JvmSuppressWildcards Any>): BaseModel<UploadInfoModel>

    @PATCH("/sdc/fms/videos/{id}/status")
    suspend fun cancelVideo(@Path("id") videoId: String): BaseModel<Any?>

    /**
     * type defaults to "push". docId comes after a defaulted parameter, so a caller that skips
     * type must pass docId by name, and it is sent under the "ppt" key.
     */
    @GET("/sdc/lms/streams/url")
    suspend fun liveAddress(@Query("quality") quality: String, @Query("title") title: String, @Query("type") type: String = "push", @Query("ppt") docId: String): BaseModel<LiveAddressModel>

    @GET("/sdc/fms/videos/{id}/quality")
    suspend fun videoQuality(@Path("id") id: String): BaseModel<List<String>>

    @GET("/sdc/fms/docs/{id}")
    suspend fun doc(@Path("id") id: String): BaseModel<DocInfoModel>

    @GET("/sdc/fms/docs")
    suspend fun docs(): BaseModel<List<DocInfoModel>>

    @DELETE("/sdc/fms/docs/{id}")
    suspend fun deleteDoc(@Path("id") id: String): BaseModel<Any?>

    @GET("/sdc/lms/rooms/{id}/users")
    suspend fun userList(@Path("id") userId: String, @Query("page") pageNum: Int, @Query("size") size: Int = 10): BaseModel<LiveUserListModel>

    @GET("/sdc/dss/subject/{subjectDataType}/{subjectId}/single")
    @Headers("accept:application/json")
    suspend fun subjectSalesData(@Path("subjectDataType") subjectDataType: String, @Path("subjectId") subjectId: String, @Query("start") start: Long, @Query("stop") stop: Long): BaseModel<List<StatisticsDataModel>>

    /**
     * Unlike the single variant, the data-type segment is fixed here and a duration query is
     * added.
     */
    @GET("/sdc/dss/subject/subject/{subjectId}/multiple")
    @Headers("accept:application/json")
    suspend fun subjectSalesLineData(@Path("subjectId") subjectId: String, @Query("start") start: Long, @Query("stop") stop: Long, @Query("duration") duration: String): BaseModel<List<StatisticsDataModel>>

    /**
     * The notify endpoints spell the paging keys PageNo and PageSize with capitals. Query names go
     * out exactly as written, so these differ from the pageNo used elsewhere.
     */
    @GET("/sdc/notify/user/announces")
    suspend fun getAnnounces(@Query("PageNo") pageNo: Int, @Query("PageSize") pageSize: Int = 20): MessageData

    @GET("/sdc/notify/user/notifies")
    suspend fun getUserMessage(@Query("PageNo") pageNo: Int, @Query("PageSize") pageSize: Int = 20): MessageData

    /**
     * date is passed through as caller-formatted text, and a caller that omits size sends size=20.
     */
    @GET("/sdc/ops/bill")
    suspend fun bill(@Query("date") date: String, @Query("page") page: Int, @Query("size") size: Int = 20): BillListInfoModel

    @GET("/sdc/ops/bill/total")
    suspend fun userIncome(): UserIncomeModel

    @GET("/sdc/ops/order/statistics")
    suspend fun subjectSales(): UserSubjectSalesModel

    @GET("/sdc/ums/following/count")
    suspend fun userFocusNum(): UserFocusModel

    @GET("/sdc/lms/rooms/{id}/cover")
    suspend fun liveCover(@Path("id") liveRoomId: String): BaseModel<LiveCover>

    @POST("/sdc/ops/bind/alipay")
    suspend fun bindAli(@Body body: RequestBody): AliPayInfoModel

    /**
     * appType and clientType have defaults, so the usual call names only versionName, which is
     * sent under the key "current".
     */
    @GET("/sdc/cps/version/updatedetect")
    suspend fun upgrade(@Query("appType") appType: String = "android",
                        @Query("clientType") clientType: String = "b",
                        @Query("current") versionName: String): BaseModel<UpgradeInfoModel>

    @GET("/sdc/vodproxy/subject/purchase/count")
    suspend fun userPurchases(): UserPurchasesModel

    @GET
    @Streaming
    fun download(@Url url: String): Call<ResponseBody>

    /**
     * This is another auth GET that takes the content MD5 in a header and returns UploadInfoModel,
     * with type and org as integer query values.
     */
    @GET("/sdc/ums/organizations/paperwork/auth")
    suspend fun uploadLicense(@Header("Content-MD5") md5: String, @Query("type") type: Int, @Query("org") org: Int): BaseModel<UploadInfoModel>

    @PUT("/sdc/cps/feedback")
    suspend fun feedback(@Body body: RequestBody): BaseModel<FeedbackModel>
}
