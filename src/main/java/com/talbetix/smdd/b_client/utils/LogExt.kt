package com.talbetix.smdd.b_client.utils

/**
 * Top-level forms of LogKt.Log_e, for callers that import com.talbetix.smdd.b_client.utils.Log_e.
 */
fun Log_e(content: String) = LogKt.Log_e(content)

fun Log_e(content: String, throwable: Throwable) = LogKt.Log_e(content, throwable)

@JvmName("logSelf")
fun String.Log_e() = LogKt.Log_e(this)
