/*
 * Wraps a response code and message with an optional total amount.
 */
package com.talbetix.smdd.b_client.data.model

/**
 * Only code must be passed; msg and total default to null.
 */
data class UserIncomeModel(

    var code: Int?,
    var msg: String? = null,
    var total: Double? = null

)
