/*
 * Shows each string as a center-cropped image loaded through Glide, labelled with its one-based
 * position in the list.
 */
package com.talbetix.smdd.b_client.ui.docs_manage

import android.widget.ImageView
import com.talbetix.smdd.b_client.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DocAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_item_doc) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.run {
            Glide.with(mContext).load(this).centerCrop().into(helper.getView<ImageView>(R.id.doc_img))
            // adapterPosition is zero-based, so the first page reads 1.
            helper.setText(R.id.index_text, (helper.adapterPosition + 1).toString())
        }
    }
}
