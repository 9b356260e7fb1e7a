package com.talbetix.smdd.b_client.data.model

/**
 * SubjectId is the only non-null field without a default; PurchaseWay defaults to 2, packaged
 * purchase.
 */
data class AuditSubjectInfoModel(
    var Id: String?,
    var SubjectId: String, // 课程id
    var Title: String?, // 课程名称
    var Cover: String?, // 课程封面
    var Category: String? = null, // 课程类别ID
    var CategoryName: String?, //课程类别本文
    var Teachers: ArrayList<String>?, // 老师id
    var Teacher: ArrayList<AuthorInfoModel>?, //老师列表
    var Introduction: String?, // 课程描述
    var Price: Int = 0, // 课程价格
    var Time: String?, // 课程时间
    var CatalogType: Int = 0, // 目录类型
    var PurchaseWay: Int = 2, // 购买方式 1单个购买 2 打包购买
    var Message: String? // 错误信息
)
