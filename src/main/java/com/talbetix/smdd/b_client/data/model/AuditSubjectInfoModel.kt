/*
 * Holds one course audit record read by Gson, with each property filled from the capitalized JSON
 * key named in its @SerializedName.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so there is no no-argument constructor; defaults such as
 * purchaseWay = 2 apply when code calls the constructor, not when Gson builds the object from
 * JSON.
 */
data class AuditSubjectInfoModel(
    @SerializedName("Id") var id: String?,
    @SerializedName("SubjectId") var subjectId: String, // 课程id
    @SerializedName("Title") var title: String?, // 课程名称
    @SerializedName("Cover") var cover: String?, // 课程封面
    @SerializedName("Category") var category: String? = null, // 课程类别ID
    @SerializedName("CategoryName") var categoryName: String?, //课程类别本文
    @SerializedName("Teachers") var teachers: ArrayList<String>?, // 老师id
    @SerializedName("Teacher") var teacher: ArrayList<AuthorInfoModel>?, //老师列表
    @SerializedName("Introduction") var introduction: String?, // 课程描述
    @SerializedName("Price") var price: Int = 0, // 课程价格
    @SerializedName("Time") var time: String?, // 课程时间
    @SerializedName("CatalogType") var catalogType: Int = 0, // 目录类型
    @SerializedName("PurchaseWay") var purchaseWay: Int = 2, // 购买方式 1单个购买 2 打包购买
    @SerializedName("Message") var message: String? // 错误信息
)
