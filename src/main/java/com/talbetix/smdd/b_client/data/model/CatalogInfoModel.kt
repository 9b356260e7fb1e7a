package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

//课程目录信息实体类
data class CatalogInfoModel(
    var id: String,             //目录id
    var title: String,          //目录名称
    var subjectId: String,      //课程id
    var index: String,
    var sections: ArrayList<SectionInfoModel>,
    @SerializedName("Status") var status: Boolean = false //false 收缩状态，true 展开状态
)
