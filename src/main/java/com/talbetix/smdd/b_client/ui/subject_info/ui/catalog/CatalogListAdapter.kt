/*
 * Turns catalog groups into rows with a title, an arrow and a nested section list that expands or
 * collapses. Each bind builds a fresh SectionListAdapter with the same click callback and current
 * section, so taps on sections in any group reach the fragment's onVideoClick.
 */
package com.talbetix.smdd.b_client.ui.subject_info.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.CatalogInfoModel
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CatalogListAdapter(private val onVideoSelect: OnVideoSelect):BaseQuickAdapter<CatalogInfoModel, BaseViewHolder>(R.layout.adapter_item_catalog_play_list) {
    /**
     * Assigning it redraws every catalog row, and each redraw hands the value to a newly built
     * nested adapter, which is how the highlight reaches sections inside groups.
     */
    var currentSection: SectionInfoModel? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    override fun convert(helper: BaseViewHolder, item: CatalogInfoModel?) {
        if (item!=null){
            helper.setText(R.id.catalog_list_title,item.title)
            val sections = item.sections
            val sectionListAdapter = SectionListAdapter(onVideoSelect)
            val sectionListRecyclerView = helper.getView<RecyclerView>(R.id.section_list_item)
            // Each bind replaces the nested list's layout manager and adapter, so a recycled row
            // never keeps another group's sections.
            sectionListRecyclerView.layoutManager=LinearLayoutManager(mContext)
            sectionListAdapter.bindToRecyclerView(sectionListRecyclerView)
            sectionListAdapter.setNewData(sections)
            // The nested list shows only item.sections, so its load-more footer is off.
            sectionListAdapter.setEnableLoadMore(false)
            sectionListAdapter.currentSection = currentSection
            // item.status stores the expanded state on the model itself; each bind shows it, and
            // each click flips the arrow icon and the nested list's visibility.
            helper.getView<ImageView>(R.id.catalog_list_status).setImageResource(if (item.status) R.mipmap.down_arrow_icon else R.mipmap.right_arrow_icon)
            sectionListRecyclerView.visibility = if (item.status) View.VISIBLE else View.GONE
            // The listener changes the views and item.status directly without notifying the
            // adapter, so only this row changes; a later rebind reads the stored state back.
            helper.getView<RelativeLayout>(R.id.catalog_list_layout).setOnClickListener {
                if (item.status){
                    helper.getView<ImageView>(R.id.catalog_list_status).setImageResource(R.mipmap.right_arrow_icon)
                    sectionListRecyclerView.visibility=View.GONE
                    item.status=false
                }else{
                    helper.getView<ImageView>(R.id.catalog_list_status).setImageResource(R.mipmap.down_arrow_icon)
                    sectionListRecyclerView.visibility=View.VISIBLE
                    item.status=true
                }
            }
        }
    }
}
