package com.talbetix.smdd.b_client.data.model

/**
 * No defaults here: Gson leaves absent keys null despite non-null types.
 */
data class BarrageModel(
    var type: String,
    var online: Int,
    var message: String,
    var nickname : String,
    var profile: String,
    var userId: String
)
