package com.talbetix.smdd.b_client.data.model

/**
 * Code must be passed explicitly, though it may be null; Message and Count default to null.
 */
data class UserPurchasesModel(
    var Code:Int?,
    var Message:String? = null,
    var Count:Int? = null);
