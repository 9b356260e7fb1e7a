package com.talbetix.smdd.b_client.data.model

//视频绑定实体类
data class BindVideoInfoModel(
    val name: String,           //为视频取个名字，例如：“视频1”
    val coverUrl: String,      //封面图片
    val videoId: String     //视频id
)
