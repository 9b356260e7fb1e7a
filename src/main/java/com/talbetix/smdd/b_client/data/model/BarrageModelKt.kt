@file:JvmName("BarrageModelKt")

package com.talbetix.smdd.b_client.data.model

import com.google.gson.Gson

/**
 * Gson sets fields reflectively, so a missing Int becomes 0 and a missing String stays null.
 */
fun barrageFromJson(json: String): BarrageModel = Gson().fromJson(json, BarrageModel::class.java)
