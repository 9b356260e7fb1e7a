/*
 * Holds one message record for a subject; comment may be null, and only content is reassignable.
 */
package com.talbetix.smdd.b_client.data.model

import java.io.Serializable

data class MessageInfoModel (
    var content: String,      // 信息内容
    val id: String,           // 信息Id
    val time: String,         // 信息创建时间
    val subject_id: String,   // 课题Id
    val action: String,       // 信息类型
    val comment: String?):Serializable
