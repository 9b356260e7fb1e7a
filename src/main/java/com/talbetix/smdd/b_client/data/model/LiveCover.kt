/*
 * Links a live cover id and image to its list of documents.
 */
package com.talbetix.smdd.b_client.data.model

data class LiveCover (
    val coverId: String,
    val cover: String,
    val ppts: List<DocInfoModel>
)
