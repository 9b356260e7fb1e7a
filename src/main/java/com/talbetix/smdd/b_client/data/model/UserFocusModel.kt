/*
 * Wraps a response code and message with an optional follower count.
 */
package com.talbetix.smdd.b_client.data.model

/**
 * Only code must be passed; msg and follower_count default to null.
 */
data class UserFocusModel(

    var code: Int?,
    var msg: String? = null,
    var follower_count: Int? = null

)
