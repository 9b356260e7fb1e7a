/*
 * Lists sections as clickable title rows, coloring the current section's title with the theme
 * color and the others with the normal title color; a click hands the row's model to the
 * OnVideoSelect callback.
 */
package com.talbetix.smdd.b_client.ui.subject_info.ui.catalog

import android.widget.RelativeLayout

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SectionListAdapter(private val onVideoSelect: OnVideoSelect):BaseQuickAdapter<SectionInfoModel, BaseViewHolder>(R.layout.adapter_item_section_play_list) {

     /**
      * Setting it redraws every row, so the old highlight clears and the new one shows.
      */
     var currentSection: SectionInfoModel? = null
         set(value) {
            field = value
            notifyDataSetChanged()
        }
    override fun convert(holder: BaseViewHolder, item: SectionInfoModel?) {
        if (item!=null){
            holder.setText(R.id.video_list_item_title,item.name)
            when {
                // A row counts as current only when both videoId and name match; e.g. of two
                // sections sharing one videoId, only the one whose name also matches gets the
                // theme color.
                currentSection?.videoId == item.videoId -> {
                    if (currentSection?.name == item.name) {
                        holder.setTextColor(
                            R.id.video_list_item_title,
                            mContext.resources.getColor(R.color.colorTheme)
                        )
                    } else {
                        holder.setTextColor(
                            R.id.video_list_item_title,
                            mContext.resources.getColor(R.color.colorTitleText)
                        )
                    }
                }
                else -> {
                    holder.setTextColor(
                        R.id.video_list_item_title,
                        mContext.resources.getColor(R.color.colorTitleText)
                    )
                }
            }
            holder.getView<RelativeLayout>(R.id.video_list_item).setOnClickListener {
                onVideoSelect.onVideoClick(item)
            }
        }
    }

}
