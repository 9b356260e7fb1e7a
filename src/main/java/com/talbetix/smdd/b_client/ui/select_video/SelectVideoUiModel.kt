/*
 * One update for the screen; the observer skips each null field.
 */
package com.talbetix.smdd.b_client.ui.select_video

import com.talbetix.smdd.b_client.data.model.VideoInfoModel

data class SelectVideoUiModel (val videoList: List<VideoInfoModel>? =null, val loadEnd: Boolean? =null, val addListSuccess: Boolean? = null)
