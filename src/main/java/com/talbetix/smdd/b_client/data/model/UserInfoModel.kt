package com.talbetix.smdd.b_client.data.model

import java.io.Serializable

/**
 * The user's account and profile, as login and the profile endpoints return it (code 0 = success).
 */
data class UserInfoModel(
    var code: Int?,
    var msg: String?,
    var userId: String?,
    var username: String?,      //手机号
    var status: Int,            //资料审核状态 0 通过，1/3 审核中，2 未通过，4 未上传
    var type: Int?,             //0 个人，1 机构
    var nickname: String?,
    var profile: String?,       //头像地址
    var profileId: String?,
    var introduction: String?,
    var orgName: String?,
    var contact: String?,
    var email: String?,
    var reason: String?         //审核未通过原因
) : Serializable
