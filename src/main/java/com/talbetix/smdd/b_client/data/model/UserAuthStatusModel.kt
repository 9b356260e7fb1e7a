/*
 * Carries a response code and message with the user's verification status, Alipay binding flag and
 * orgId.
 */
package com.talbetix.smdd.b_client.data.model

/**
 * status and aliPay are plain Int codes; nothing here limits their values.
 */
data class UserAuthStatusModel(
    val code: Int,
    val msg: String,
    /**
     * 资料认证状态
     */
    val status: Int,
    /**
     * 是否已经绑定阿里支付宝
     */
    val aliPay: Int,
    val orgId: String
)
