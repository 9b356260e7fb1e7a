package com.talbetix.smdd.b_client.data.http_exception

/**
 * 错误信息
 */
class ErrorMessage(val code: Int = 0, val msg: String? = null)
