/*
 * Carries one update for the video list screen: a loaded page, or the video just deleted.
 */
package com.talbetix.smdd.b_client.ui.video_manage.ui

import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.data.model.VideoListModel

data class VideoListUiModel(val videoListModel: VideoListModel? = null,
                            val deleteSuccess: VideoInfoModel? = null)
