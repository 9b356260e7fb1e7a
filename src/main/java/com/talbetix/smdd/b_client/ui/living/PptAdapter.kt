/*
 * Binds each slide image URL to a center-cropped image and a page number label.
 */
package com.talbetix.smdd.b_client.ui.living

import android.widget.ImageView
import com.talbetix.smdd.b_client.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PptAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_item_ppt) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            Glide.with(mContext).load(it).centerCrop().into(helper.getView<ImageView>(R.id.doc_img))
            //添加页码序号
            helper.setText(R.id.index_text, "${helper.adapterPosition + 1}")
        }
    }
}
