/*
 * Callback contract through which video list rows report taps, edit requests and delete requests.
 */
package com.talbetix.smdd.b_client.ui.video_manage.ui

import com.talbetix.smdd.b_client.data.model.VideoInfoModel

interface ManageVideoListEventListener {
    fun onClick(videoInfo: VideoInfoModel)
    fun onEdit(videoInfo: VideoInfoModel)
    fun onDelete(videoInfo: VideoInfoModel)
}
