package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON key "Root" onto root; other keys must match the property names exactly.
 */
data class SubjectClassifyModel (
        val Code: Int?,
        val Message: String? = null,
        @SerializedName("Root")
        val root: List<SubjectClassifyCatalogModel>? = null
)
