/*
 * Serializable author record; createTime and updateTime lack defaults, so every construction must
 * supply both timestamps.
 */
package com.talbetix.smdd.b_client.data.model

import java.io.Serializable

data class AuthorInfoModel(
    var id: String = "",
    val name: String = "",
    val resume: String = "",
    var profileId: String = "",
    val profileUrl: String = "",
    var createTime: Long,
    var updateTime: Long,
    var updateBy: String = "",
    var creator: String = "",
) : Serializable
