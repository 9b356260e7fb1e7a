package com.talbetix.smdd.b_client.data.model

/**
 * Total is stored separately and is not derived from SubjectShareCodes size.
 */
data class ShareCodeListModel(
    var Code:Int,
    var Message:String,
    var Total:Int,
    var SubjectShareCodes:MutableList<ShareCodeModel>
)
