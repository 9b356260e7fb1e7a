/*
 * Gson parses a JSON string into a barrage record carrying type, online count, message and sender
 * details.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.Gson

fun barrageFromJson(json: String): BarrageModel = Gson().fromJson(json, BarrageModel::class.java)

data class BarrageModel(
    var type: String,
    var online: Int,
    var message: String,
    var nickname : String,
    var profile: String,
    var userId: String
)
