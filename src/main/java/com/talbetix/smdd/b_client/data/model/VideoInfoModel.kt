/*
 * Describes one video with its status, nullable reason, and a checked flag and index that default
 * to false and 0; Serializable lets instances go through Java object streams.
 */
package com.talbetix.smdd.b_client.data.model

import java.io.Serializable

data class VideoInfoModel(
    var id: String,
    var name: String,
    var status: String,
    var userId: String,
    var fileId: String,
    var time: String,
    var cover: String,
    var reason: String?,
    var checked: Boolean = false,
    var index: Int = 0
) : Serializable, Comparable<VideoInfoModel> {

    /**
     * Passes name, cover and id to BindVideoInfoModel in that order.
     */
    fun toBindVideoInfo(): BindVideoInfoModel {
        return BindVideoInfoModel(
            name,
            cover,
            id
        )
    }

    /**
     * Ordering uses only index, so sorting arranges videos by index, and two videos with equal
     * index compare as 0 even when other fields differ.
     */
    override fun compareTo(other: VideoInfoModel): Int {
        return this.index.compareTo(other.index)
    }
}
