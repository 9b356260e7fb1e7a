package com.talbetix.smdd.b_client.data.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Serializable, so each non-null field value must be serializable too; an AuthorInfoModel in
 * Teacher that is not serializable makes writing fail. Only Id lacks a default.
 */
data class SubjectInfoModel (
        val Id: String,
        val Category: String? = null,
        val CategoryName: String? = null,
        val Cover: String? = null,
        val Price: Int = 0,
        val Teacher:ArrayList<AuthorInfoModel>? = null,
        val Teachers:ArrayList<String>? = null,
        val Time: String? = null,
        val Title: String? = null,
        val isStatus: Boolean = false,
        val CatalogType: Int = 0,
        val Introduction: String? = null,
        val auditStatus: Int? = null,
        val PurchaseWay: Int = 2,
        val Type: Int? = null,
        val Score: Float = 0.toFloat(),
        val Buys: Int = 0,
        val Plays: Int = 0,
        val Collections: Int = 0,
        val Code: Int? = null,
        val Message: String? = null
) : Serializable {
}
