package com.talbetix.smdd.b_client.ui.docs_manage

import android.view.View
import android.widget.ImageView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.DocInfoModel
import com.talbetix.smdd.b_client.utils.LogKt
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DocsManageAdapter : BaseQuickAdapter<DocInfoModel, BaseViewHolder>(R.layout.adapter_item_docs) {

    override fun convert(helper: BaseViewHolder, item: DocInfoModel?) {
        // A null item leaves the row unbound.
        item?.apply {
            LogKt.Log_e(item.toString())
            helper.setText(R.id.docs_title, name)
            helper.setText(R.id.docs_time, time)
            var status = ""
            // Only status 0 gets a click listener and a blank status label. Status 1 shows
            // uploading and status 2 shows upload failed. Any other value gets a blank label and
            // no item click; a recycled row's earlier listener is dropped first.
            helper.getView<View>(R.id.docs_item_layout).setOnClickListener(null)
            when (item.status) {
                0 -> {
                    helper.addOnClickListener(R.id.docs_item_layout)
                }
                1 -> {
                    status = mContext.getString(R.string.uploading)
                }
                2 -> {
                    status = mContext.getString(R.string.upload_failed)
                }
            }
            helper.setText(R.id.docs_status, status)
            Glide.with(mContext)
                .load(cover)
                .transform(RoundedCorners(5))
                .into(helper.getView<ImageView>(R.id.docs_cover))
            // Delete is bound for every status, including uploads that are still running or have
            // failed.
            helper.addOnClickListener(R.id.delete_doc)
        }
    }
}
