/*
 * Binds each SubjectInfoModel to one manage_subject_list_item row and forwards taps to a
 * SubjectPublishListClickEventListener. The type given at construction sets the row mode. With
 * type 0 the swipe menu is enabled, offering edit and delete. Any other value disables swiping and
 * shows a republish button instead. Edit is gated by the item's auditStatus and shows a toast when
 * the subject cannot be edited.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.list

import android.widget.ImageView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.wiget.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class ManageSubjectListAdapter(var subjectPublishListClickEventListener: SubjectPublishListClickEventListener,
                               var type: Int)
    : BaseQuickAdapter<SubjectInfoModel, BaseViewHolder>(R.layout.manage_subject_list_item) {

    override fun convert(helper: BaseViewHolder, item: SubjectInfoModel?) {
        if(item != null){
            // Both caches are skipped, so each bind reloads the cover, which is center-cropped and
            // then rounded with radius 5.
            Glide.with(mContext)
                    .load(item.cover).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .transform(CenterCrop(), RoundedCorners(5))
                    .into(helper.getView<ImageView>(R.id.subject_list_item_subject_cover))

            helper.setText(R.id.subject_list_item_subject_name,item.title ?: "")

            helper.setText(R.id.subject_list_item_subject_classification,item.categoryName ?: "")

            // Only the first teacher is used. A null or empty list shows an empty author, so a
            // recycled row doesn't keep the previous row's author.
            helper.setText(R.id.subject_list_item_subject_author,"")
            if(item.teacher != null && item.teacher?.size?:0 > 0){
                val teacher = item.teacher!![0]
                helper.setText(R.id.subject_list_item_subject_author,teacher?.name ?: "")
            }
            helper.setText(R.id.subject_list_item_subject_create_time,item.time ?: "")

            // Both swipe menu buttons capture this layout and close it before they act.
            val swipeMenuLayout = helper.getView<SwipeMenuLayout>(R.id.subject_list_swipe_menu_layout)
            swipeMenuLayout.setSwipeEnable(type == 0)
            // Visibility is set on every bind in both directions, because rows are recycled across
            // items.
            helper.setVisible(R.id.re_publish_btn,type != 0)
            helper.setOnClickListener(R.id.re_publish_btn){
                subjectPublishListClickEventListener.rePublish(item)
            }
            helper.setOnClickListener(R.id.subject_item_layout){
                subjectPublishListClickEventListener.onClick(item)
            }
            helper.setOnClickListener(R.id.subject_list_swipe_menu_edit_btn){
                swipeMenuLayout.smoothClose()
                // For example, auditStatus 1 shows a toast saying the subject is in audit; a
                // status other than 0, 1 or 2 does nothing beyond closing the menu.
                when(item.auditStatus){
                    0 ->{
                        subjectPublishListClickEventListener.onEdit(item)
                    }
                    1 ->{
                        ToastUtil.toast(mContext.getString(R.string.edit_subject_failed_in_audit))
                    }
                    2 ->{
                        ToastUtil.toast(mContext.getString(R.string.edit_subject_failed_audit_failed))
                    }
                }

            }
            helper.setOnClickListener(R.id.subject_list_swipe_menu_delete_btn){
                swipeMenuLayout.smoothClose()
                // The delete button reports offTheShelves to the listener rather than a separate
                // delete callback.
                subjectPublishListClickEventListener.offTheShelves(item)
            }
        }
    }
}
