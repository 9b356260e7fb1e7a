/*
 * Shows the first-level catalog names, with the row at selectedItem painted white and every other
 * row in the classify background colour. Taps on a row's container reach the host as item-child
 * clicks.
 */
package com.talbetix.smdd.b_client.ui.classify

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SubjectClassifyCatalogModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SubjectClassifyFirstAdapter :
    BaseQuickAdapter<SubjectClassifyCatalogModel, BaseViewHolder>(R.layout.adapter_item_classify_first) {

    var selectedItem = 0
        set(value) {
            field = value
            // Rebinds every row, so the old row loses its highlight when the new one gains it.
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: SubjectClassifyCatalogModel?) {
        // Compares the holder's adapter position with selectedItem. With selectedItem 2, only the
        // third row turns white.
        val color = if (helper.adapterPosition == selectedItem) {
            mContext.resources.getColor(R.color.colorWhite)
        } else mContext.resources.getColor(R.color.colorClassifyBg)
        helper.setBackgroundColor(R.id.classify_first_title, color)
        helper.setText(R.id.classify_first_title, item?.name ?: "")
        helper.addOnClickListener(R.id.classify_first_item)
    }

}
