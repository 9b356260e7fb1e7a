/*
 * Describes one document with owner, cover, time and status; page defaults to null, and
 * Serializable allows Java serialization of it.
 */
package com.talbetix.smdd.b_client.data.model

import java.io.Serializable

data class DocInfoModel(
    var docId: String,
    var userId: String,
    var name: String,
    var cover: String,
    var time: String,
    var status: Int,
    var page: List<String>? = null) : Serializable {
}
