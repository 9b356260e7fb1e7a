/*
 * Holds a purchase response that Gson reads from the capitalized JSON keys Code, Message and
 * Count.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

data class UserPurchasesModel(
    @SerializedName("Code") var code:Int?,
    @SerializedName("Message") var message:String? = null,
    @SerializedName("Count") var count:Int? = null);
