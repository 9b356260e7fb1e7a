/*
 * Binds each VideoInfoModel into a swipeable list row whose status views, swipe menu and tap
 * handling depend on the list type fixed at construction. Every bind first resets the shared parts
 * (texts, listeners, swipe off) and then lets the type branch adjust them, so a recycled row's
 * listeners refer to the item just bound. Row, edit and delete taps are forwarded to the
 * ManageVideoListEventListener with that item.
 */
package com.talbetix.smdd.b_client.ui.video_manage.ui

import android.widget.ImageView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class VideoListAdapter(var manageVideoListEventListener: ManageVideoListEventListener, var type: Int) : BaseQuickAdapter<VideoInfoModel, BaseViewHolder>(R.layout.adapter_item_video_list) {
    override fun convert(helper: BaseViewHolder, item: VideoInfoModel?) {
        // A null item leaves the recycled row exactly as it was; nothing is reset.
        item?.run {
            helper.setText(R.id.video_list_item_video_name, item.name)
                    .setText(R.id.video_list_item_video_create_time, item.time ?: "")
                    .setGone(R.id.video_list_item_video_status_icon, type == 0)
                    .setOnClickListener(R.id.video_list_swipe_menu_edit_btn) {
                        // The menu is closed at once, without animation, before the edit request
                        // is forwarded; delete uses smoothClose instead.
                        helper.getView<SwipeMenuLayout>(R.id.video_list_swipe_menu_layout).quickClose()
                        manageVideoListEventListener.onEdit(item)
                    }
                    .setOnClickListener(R.id.video_list_item_video_item) {
                        // Only type 0 rows react to a tap; rows of every other type ignore it.
                        if (type == 0) {
                            manageVideoListEventListener.onClick(item)
                        }
                    }
                    .setOnClickListener(R.id.video_list_swipe_menu_delete_btn) {
                        helper.getView<SwipeMenuLayout>(R.id.video_list_swipe_menu_layout).smoothClose()
                        manageVideoListEventListener.onDelete(item)
                    }
            // The cover is loaded by Glide into the row's ImageView, tied to the adapter's
            // context.
            Glide.with(mContext)
                    .load(item.cover)
                    .into(helper.getView<ImageView>(R.id.video_list_item_cover))
            // Swipe is switched off on every bind so a recycled row does not stay swipeable; only
            // the type 0 and type 4 branches switch it back on, and a type with no branch (such as
            // 3) stays unswipeable.
            helper.getView<SwipeMenuLayout>(R.id.video_list_swipe_menu_layout).setSwipeEnable(false)
            // Each branch passes true to setGone for exactly one view: type 0 the status icon,
            // types 1 and 2 the status text, type 4 the failed reason.
            when (type) {
                0 -> {
                    helper.setGone(R.id.video_list_item_video_failed_reason, false)
                    helper.setGone(R.id.video_list_item_video_status, false)
                    helper.setGone(R.id.video_list_item_video_status_icon, true)
                    helper.getView<SwipeMenuLayout>(R.id.video_list_swipe_menu_layout).setSwipeEnable(true)
                }
                1 -> {
                    helper.setText(R.id.video_list_item_video_status, mContext.getString(R.string.in_audit))
                    helper.setGone(R.id.video_list_item_video_failed_reason, false)
                    helper.setGone(R.id.video_list_item_video_status, true)
                    helper.setGone(R.id.video_list_item_video_status_icon, false)
                }
                2 -> {
                    helper.setText(R.id.video_list_item_video_status, mContext.getString(R.string.transcoding))
                    helper.setGone(R.id.video_list_item_video_failed_reason, false)
                    helper.setGone(R.id.video_list_item_video_status, true)
                    helper.setGone(R.id.video_list_item_video_status_icon, false)
                }
                4 -> {
                    helper.setGone(R.id.video_list_item_video_failed_reason, true)
                    helper.setGone(R.id.video_list_item_video_status, false)
                    helper.setGone(R.id.video_list_item_video_status_icon, false)
                    helper.getView<SwipeMenuLayout>(R.id.video_list_swipe_menu_layout).setSwipeEnable(true)

                    // Hiding the edit button leaves a failed item's swipe menu with delete only.
                    helper.setGone(R.id.video_list_swipe_menu_edit_btn, false)
                    // Known status codes map to localized messages, and for "checkFail" the server
                    // reason wins unless it is null or empty. For example, "checkFail" with reason
                    // "" shows R.string.audit_failed, while an unknown status such as "x" is shown
                    // as raw text.
                    val failedReason =
                            when (item.status) {
                                "transcodeFail" -> mContext.getString(R.string.transcoding_failed)
                                "uploadFail" -> mContext.getString(R.string.upload_failed)
                                "checkFail" -> item.reason.takeIf { !it.isNullOrEmpty() }
                                        ?: mContext.getString(R.string.audit_failed)
                                "cancelUpload" -> mContext.getString(R.string.cancel_upload)
                                else -> item.status
                            }
                    helper.setText(R.id.video_list_item_video_failed_reason, failedReason)
                }
            }
        }
    }
}
