/*
 * Lists live-room users as rows with a round avatar from profile and the nickname beside it.
 */
package com.talbetix.smdd.b_client.ui.living

import android.widget.ImageView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.BarrageModel
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserListAdapter : BaseQuickAdapter<BarrageModel, BaseViewHolder>(R.layout.adapter_item_user_list) {
    override fun convert(helper: BaseViewHolder, item: BarrageModel?) {
        // A null item is skipped, so a recycled row keeps its earlier avatar and name.
        item?.let {
            Glide.with(mContext).load(it.profile).circleCrop()
                .into(helper.getView<ImageView>(R.id.user_portrait))
            helper.setText(R.id.user_nickname, it.nickname)
        }
    }
}
