package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON keys "Code", "Message" and "Root" onto code, message and root.
 */
data class SubjectClassifyModel (
        @SerializedName("Code") val code: Int?,
        @SerializedName("Message") val message: String? = null,
        @SerializedName("Root")
        val root: List<SubjectClassifyCatalogModel>? = null
)
