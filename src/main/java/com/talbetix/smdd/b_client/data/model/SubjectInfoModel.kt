/*
 * Describes one subject as Gson reads it from JSON, with teacher details, price, rating and counts
 * of buys, plays and collections. It also carries Code and Message, so the same type can stand for
 * a single-subject response. Being Serializable, instances can be written to Java object streams.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class SubjectInfoModel (
        @SerializedName("Id") val id: String,
        @SerializedName("Category") val category: String? = null,
        @SerializedName("CategoryName") val categoryName: String? = null,
        @SerializedName("Cover") val cover: String? = null,
        @SerializedName("Price") val price: Int = 0,
        @SerializedName("Teacher") val teacher:ArrayList<AuthorInfoModel>? = null,
        @SerializedName("Teachers") val teachers:ArrayList<String>? = null,
        @SerializedName("Time") val time: String? = null,
        @SerializedName("Title") val title: String? = null,
        val isStatus: Boolean = false,
        @SerializedName("CatalogType") val catalogType: Int = 0,
        @SerializedName("Introduction") val introduction: String? = null,
        val auditStatus: Int? = null,
        @SerializedName("PurchaseWay") val purchaseWay: Int = 2,
        @SerializedName("Type") val type: Int? = null,
        @SerializedName("Score") val score: Float = 0.toFloat(),
        @SerializedName("Buys") val buys: Int = 0,
        @SerializedName("Plays") val plays: Int = 0,
        @SerializedName("Collections") val collections: Int = 0,
        @SerializedName("Code") val code: Int? = null,
        @SerializedName("Message") val message: String? = null
) : Serializable {
}
