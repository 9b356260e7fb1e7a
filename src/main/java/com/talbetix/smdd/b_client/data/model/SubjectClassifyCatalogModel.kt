/*
 * Describes a subject tag tree parsed by Gson, where each node nests its child tags recursively
 * under the Children key.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

data class SubjectClassifyCatalogModel(
    @SerializedName("Id") val id: String,           // 课题标签ID
    @SerializedName("Name") val name: String?,        // 课题标签名称
    @SerializedName("Children") val children: MutableList<SubjectClassifyCatalogModel>,   // 子标签
)
