package com.talbetix.smdd.b_client.data.model

/**
 * Only id, name and videoId are required; the rest may be null.
 */
data class SectionInfoModel(
    var id: String,        // 子项ID
    var name: String,      // 子项名称
    var index: Int?,       // 子项索引
    var coverUrl: String?,  //图片地址
    var subjectId: String?, //课题ID
    var videoId: String     // 视频标识
)
