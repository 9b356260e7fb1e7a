package com.talbetix.smdd.b_client.data.model

/**
 * A recursive tree; Children is non-null, and data-class equals/hashCode walk every descendant.
 */
data class SubjectClassifyCatalogModel(
    val Id: String,           // 课题标签ID
    val Name: String?,        // 课题标签名称
    val Children: MutableList<SubjectClassifyCatalogModel>,   // 子标签
)
