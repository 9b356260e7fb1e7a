/*
 * Wraps a notification response; Gson binds its capitalized JSON keys through SerializedName to
 * code, message, total and notifies.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

data class MessageData(@SerializedName("Code") var code : Int = 0, @SerializedName("Message") val message: String?, @SerializedName("Total") val total: Int = 0, @SerializedName("Notifies") val notifies: ArrayList<MessageInfoModel>)
