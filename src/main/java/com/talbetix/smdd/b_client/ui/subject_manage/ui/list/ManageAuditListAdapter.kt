/*
 * Binds each AuditSubjectInfoModel to one audit list row and forwards taps to an
 * AuditListClickEventListener. The layout id given at construction picks the row type, and only
 * the refuse layout also fills a rejection reason. Taps on the row and on the second button always
 * map to fixed callbacks. The first button picks reAudit, onCancel or onPublish by the text it
 * shows at the moment it is tapped.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.list

import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.AuditSubjectInfoModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ManageAuditListAdapter(var auditListClickEventListener: AuditListClickEventListener, var layoutResId : Int) : BaseQuickAdapter<AuditSubjectInfoModel,BaseViewHolder>(layoutResId){

    override fun convert(helper: BaseViewHolder, item: AuditSubjectInfoModel?) {
        if(item != null){

            // Both caches are skipped, so the cover is fetched again on every bind; it is
            // center-cropped first and then given corners of radius 5.
            Glide.with(mContext)
                    .load(item.cover)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(CenterCrop(), RoundedCorners(5))
                    .into(helper.getView<ImageView>(R.id.subject_list_item_subject_cover))

            helper.setText(R.id.subject_list_item_subject_name,item.title ?: "")

            helper.setText(R.id.subject_list_item_subject_classification,item.categoryName ?: "")

            // Only the first teacher is shown; a null list, an empty list or a null name all give
            // empty text.
            helper.setText(R.id.subject_list_item_subject_author,item.teacher?.getOrNull(0)?.name ?: "")

            helper.setText(R.id.subject_list_item_subject_create_time,item.time)

            // The generic audit_failed text is set first and is replaced only by a non-null,
            // non-empty message, so a recycled row never keeps an earlier row's reason.
            if(layoutResId == R.layout.manage_subject_list_refuse_item){
                helper.setText(R.id.subject_list_item_refuse_reason,mContext.getString(R.string.audit_failed))
                item.message?.let {
                    helper.setText(R.id.subject_list_item_refuse_reason,
                            if (TextUtils.isEmpty(it)) mContext.getString(R.string.audit_failed) else it)
                }
            }

            helper.setOnClickListener(R.id.subject_item_layout){
                auditListClickEventListener.onClick(item)
            }

            // the button's action depends on the text it currently shows
            helper.setOnClickListener(R.id.subject_list_item_btn_1){
                val button = it as Button
                // Text that matches none of the three strings fires no callback.
                when(button.text){
                    mContext.getString(R.string.re_commit_audit) ->{
                        auditListClickEventListener.reAudit(item)
                    }
                    mContext.getString(R.string.cancel_audit) ->{
                        auditListClickEventListener.onCancel(item)
                    }
                    mContext.getString(R.string.publish) ->{
                        auditListClickEventListener.onPublish(item)
                    }
                }

            }
            helper.setOnClickListener(R.id.subject_list_item_btn_2){
                auditListClickEventListener.onAddVideo(item)
            }
        }
    }
}
