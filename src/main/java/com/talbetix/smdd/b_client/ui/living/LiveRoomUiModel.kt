package com.talbetix.smdd.b_client.ui.living

import com.talbetix.smdd.b_client.data.model.BarrageModel
import com.talbetix.smdd.b_client.data.model.DocInfoModel
import com.talbetix.smdd.b_client.data.model.LiveCover

/**
 * 直播间的ui数据
 */
data class LiveRoomUiModel(
        val liveAddress: String? = null,
        val cover: LiveCover? = null,
        val docInfoModel: DocInfoModel? = null,
        val userList: List<BarrageModel>? = null

)
