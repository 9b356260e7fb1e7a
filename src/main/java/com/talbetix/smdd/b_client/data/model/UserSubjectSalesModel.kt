/*
 * Holds a response code and message with yestoday and total integer counts.
 */
package com.talbetix.smdd.b_client.data.model

data class UserSubjectSalesModel(
    val code : Int,
    val message : String,
    val yestoday : Int,
    val total : Int
)
