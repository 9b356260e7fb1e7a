/*
 * Holds upload request details (method, URL, authorization, expiry, MD5) alongside profile, image
 * and optional video identifiers.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills profileId, bmiExpires and contentMD5 from their own key or the listed alternate, so
 * responses using coverId, expire or md5 map here too.
 */
data class UploadInfoModel(
    @SerializedName(value="profileId", alternate = ["coverId"]) var profileId: String,
    var imageUrl: String,
    var videoId: String?,
    var method: String,
    var url: String,
    var authorization: String,
    @SerializedName(value="bmiExpires", alternate = ["expire"]) var bmiExpires: Int,
    @SerializedName(value="contentMD5", alternate = ["md5"]) var contentMD5: String
)
