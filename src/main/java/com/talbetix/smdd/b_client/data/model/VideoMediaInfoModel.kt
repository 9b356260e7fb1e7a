/*
 * Holds a video's id, name, Long duration and play URL.
 */
package com.talbetix.smdd.b_client.data.model

data class VideoMediaInfoModel(
    var videoId: String,
    var name: String,
    var duration: Long,
    var playUrl: String
)
