package com.talbetix.smdd.b_client.data.model

/**
 * checked is selection state, separate from the use availability flag.
 */
data class ShareCodeModel(
    var id: String,         //分享码ID
    var subjectName: String,//课题标题
    var code: String,       //分享码
    var createTime: Long,   //创建时间
    var expireTime: Long,   //过期时间
    var use: Boolean,       //分享码是否可用
    var checked: Boolean    //是否被选中
)
