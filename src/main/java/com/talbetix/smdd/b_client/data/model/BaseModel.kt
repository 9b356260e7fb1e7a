/*
 * Generic response wrapper; Gson also reads code from "Code" and msg from "msg" or "Message".
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

data class BaseModel<T>(
    @SerializedName(value = "code", alternate = ["Code"]) val code: Int,
    @SerializedName(value = "message", alternate = ["msg", "Message"]) val msg: String,
    val result: T
)
