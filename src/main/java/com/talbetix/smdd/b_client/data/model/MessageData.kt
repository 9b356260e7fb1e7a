package com.talbetix.smdd.b_client.data.model

/**
 * Code and Total fall back to 0 when omitted, Message may be null, and only Code can be
 * reassigned.
 */
data class MessageData(var Code : Int = 0, val Message: String?, val Total: Int = 0, val Notifies: ArrayList<MessageInfoModel>)
