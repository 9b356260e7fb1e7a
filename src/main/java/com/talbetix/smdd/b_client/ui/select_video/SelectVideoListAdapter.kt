/*
 * Binds each VideoInfoModel to a row showing its name and, only when checked, a box labelled with
 * its number. Clicks on the row or the box go to the listener, which changes the model and asks
 * for a redraw.
 */
package com.talbetix.smdd.b_client.ui.select_video

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectVideoListAdapter(var videoSelectedEventListener: VideoSelectEventListener) :
    BaseQuickAdapter<VideoInfoModel, BaseViewHolder>(R.layout.adapter_item_select_video_list) {
    override fun convert(helper: BaseViewHolder, item: VideoInfoModel?) {
        item?.let {
            // The position is read at click time, not at bind time, so the click reports the row's
            // current place.
            helper.addOnClickListener(R.id.bind_video_index_check_box).setText(
                R.id.bind_video_list_name,
                it.name
            ).setVisible(R.id.bind_video_index_check_box, it.checked).setText(
                R.id.bind_video_index_check_box,
                it.index.toString()
            ).setOnClickListener(R.id.bind_video_layout) { _ ->
                videoSelectedEventListener.onSelected(helper.adapterPosition)
            }.setOnClickListener(R.id.bind_video_index_check_box) { _ ->
                videoSelectedEventListener.onSelected(helper.adapterPosition)
            }

        }
    }

}
