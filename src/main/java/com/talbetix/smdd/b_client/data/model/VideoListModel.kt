/*
 * Holds one page of videos: Gson fills videoList from the JSON key data, alongside page, size and
 * total.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VideoListModel(
    var page: Int,
    var size: Int,
    var total: Int,
    @SerializedName("data")
    var videoList: ArrayList<VideoInfoModel>
)
