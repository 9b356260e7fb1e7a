package com.talbetix.smdd.b_client.data.model

//已经绑定的视频实体
data class BindedVideoIdListModel(
    var videoIds: ArrayList<String>                    //已经绑定的视频
)
