/*
 * Receives a share-code list response through Gson, whose SerializedName annotations map
 * capitalized JSON keys to these properties.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

data class ShareCodeListModel(
    @SerializedName("Code") var code:Int,
    @SerializedName("Message") var message:String,
    @SerializedName("Total") var total:Int,
    @SerializedName("SubjectShareCodes") var subjectShareCodes:MutableList<ShareCodeModel>
)
