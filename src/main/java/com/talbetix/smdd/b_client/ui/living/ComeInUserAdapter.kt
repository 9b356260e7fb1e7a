/*
 * Shows each user arriving in the live room as a round avatar loaded from the item's profile; no
 * name or message is bound.
 */
package com.talbetix.smdd.b_client.ui.living

import android.widget.ImageView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.BarrageModel
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ComeInUserAdapter : BaseQuickAdapter<BarrageModel, BaseViewHolder>(R.layout.adapter_item_come_in_user) {

    override fun convert(helper: BaseViewHolder, item: BarrageModel?) {
        // A null item binds nothing, so a recycled view keeps its earlier image.
        item?.let {
            Glide.with(mContext).load(it.profile).circleCrop()
                    .into(helper.getView<ImageView>(R.id.user_portrait))
        }
    }
}
