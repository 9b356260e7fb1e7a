/*
 * Declares a suspending Retrofit POST upload to a URL given per call, sending checksum,
 * authorization and expiry as headers and reading the reply as a String.
 */
package com.talbetix.smdd.upload_lib.net

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface ServiceApi {

    @POST
    suspend fun uploadFile(@Url url: String,
                           @Header("Content-MD5") md5: String?,
                           @Header("Authorization") authorization: String,
                           @Header("Bmi-Expires") expires: Int,
                           @Body body: RequestBody): String
}
