package com.talbetix.smdd.b_client.data.model

/**
 * 支付宝用户信息
 */
data class AliPayInfoModel (
    var code: Int = 0,
    var msg: String? = null,
    var avatar: String? = null,
    var nick_name: String? = null
)
