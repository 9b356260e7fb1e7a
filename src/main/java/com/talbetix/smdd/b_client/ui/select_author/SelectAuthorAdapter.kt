/*
 * Binds each AuthorInfoModel to a row with a swipe menu, showing its name, its resume and a
 * circle-cropped portrait loaded through Glide. The portrait load skips both the disk and memory
 * caches, so every bind fetches the current picture. The row body, the edit button and the delete
 * button each close the swipe menu and then forward to the OnAuthorClick given to the constructor.
 * Listeners are set again on every convert, so a recycled holder forwards the item it currently
 * shows.
 */
package com.talbetix.smdd.b_client.ui.select_author

import android.widget.ImageView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.AuthorInfoModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class SelectAuthorAdapter(
    private val onAuthorClick: OnAuthorClick
) : BaseQuickAdapter<AuthorInfoModel, BaseViewHolder>(
    R.layout.adapter_item_select_author
) {
    override fun convert(helper: BaseViewHolder, item: AuthorInfoModel?) {
        // A null item binds nothing and sets no listeners.
        item?.let {
            helper.setText(R.id.author_name, it.name)
            helper.setText(R.id.author_introduction, it.resume)
            Glide.with(mContext).load(it.profileUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不做磁盘缓存
                .skipMemoryCache(true) //不做内存缓存
                .transform(CircleCrop())
                .into(helper.getView<ImageView>(R.id.author_portrait))

            helper.setOnClickListener(R.id.author_layout) {v->
                val mSwipeLayout = helper.getView<SwipeMenuLayout>(R.id.swipe_layout)
                // Closing the menu before forwarding keeps the row from staying swiped open after
                // the action.
                mSwipeLayout.smoothClose()
                onAuthorClick.onClick(v, it)
            }
            helper.setOnClickListener(R.id.swipe_edit) {v->
                val mSwipeLayout = helper.getView<SwipeMenuLayout>(R.id.swipe_layout)
                mSwipeLayout.smoothClose()
                onAuthorClick.onEdit(v, item)
            }
            helper.setOnClickListener(R.id.swipe_delete) { v->
                val mSwipeLayout = helper.getView<SwipeMenuLayout>(R.id.swipe_layout)
                mSwipeLayout.smoothClose()
                onAuthorClick.onDelete(v, item)
            }
        }
    }
}
