/*
 * Binds each share code to a list row that shows its subject, code, creation and expiry times and
 * a status, with an optional selection checkbox and a copy button. Checkbox changes are written
 * back into the adapter's data and announced through countChange, so an observer can recount the
 * selected codes. The used flag and the expiry check decide the status text and whether the copy
 * button is visible. The copy button puts a composed share message on the clipboard.
 */
package com.talbetix.smdd.b_client.ui.code_manager

import android.widget.CheckBox
import androidx.lifecycle.MutableLiveData
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.ShareCodeModel
import com.talbetix.smdd.b_client.utils.ClipBoardUtil
import com.talbetix.smdd.b_client.utils.LogKt
import com.talbetix.smdd.b_client.utils.OneDayTime
import com.talbetix.smdd.b_client.utils.SevenDayTime
import com.talbetix.smdd.b_client.utils.formatDataTime
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ShareManagerAdapter : BaseQuickAdapter<ShareCodeModel, BaseViewHolder>(R.layout.share_manager_item) {

    /**
     * Receives true after every checkbox toggle; the value carries no count, so observers must
     * count the checked items themselves.
     */
    val countChange = MutableLiveData<Boolean>()
    /**
     * When true, the selection checkbox is visible; convert reads it on each bind, so a change
     * only shows once rows are rebound.
     */
    var isSelected = false

    override fun convert(helper: BaseViewHolder, item: ShareCodeModel?) {
        item as ShareCodeModel
        helper.setGone(R.id.select_check_box, isSelected)
        helper.getView<CheckBox>(R.id.select_check_box).apply {
            isChecked = item.checked
            setOnCheckedChangeListener { _, isChecked ->
                mData[helper.adapterPosition].checked = isChecked
                countChange.postValue(true)
            }
        }
        // An expireTime of 1 marks a code that never expires
        helper.setText(R.id.share_manager_subject_name, item.subjectName.toString())
                .setText(R.id.share_manager_share_code, item.code.toString())
                .setText(R.id.share_manager_create_time, formatDataTime(item.createTime) + mContext.getString(R.string.create))
                .setText(R.id.share_manager_expire_time, if (item.expireTime == 1L) mContext.getString(R.string.forever) else formatDataTime(item.expireTime) + mContext.getString(R.string.invalid))
        if (item.use) {
            helper.setGone(R.id.share_manager_copy_code, false)
                    .setText(R.id.share_manager_use_status, mContext.getString(R.string.used))
        } else {
            LogKt.Log_e(item.expireTime.toString() + "   " + System.currentTimeMillis())
            // Expiry is compared with the current time in seconds; only an unused code that never
            // expires or has a later expiry keeps the copy button visible.
            if (item.expireTime == 1L || item.expireTime > System.currentTimeMillis() / 1000) {
                helper.setText(R.id.share_manager_use_status, mContext.getString(R.string.unuse))
                        .setGone(R.id.share_manager_copy_code, true)
            } else {
                helper.setText(R.id.share_manager_use_status, mContext.getString(R.string.invalid))
                        .setGone(R.id.share_manager_copy_code, false)
            }
        }
        helper.setOnClickListener(R.id.share_manager_copy_code) {
            val text = mContext.getString(R.string.share_code_msg1) +
                    item.subjectName + mContext.getString(R.string.share_code_msg2) + item.code + mContext.getString(R.string.share_code_msg3) +
                    when {
                        item.expireTime == 1L -> mContext.getString(R.string.forever)
                        // The validity text comes from the span between creation and expiry: a
                        // span up to OneDayTime reads as 1 day, a span up to SevenDayTime reads as
                        // 7 days, and anything longer falls through to forever.
                        item.expireTime - item.createTime <= OneDayTime -> 1.toString() + mContext.getString(R.string.day)
                        item.expireTime - item.createTime <= SevenDayTime -> 7.toString() + mContext.getString(R.string.day)
                        else -> mContext.getString(R.string.forever)
                    } + mContext.getString(R.string.share_code_msg4)
            ClipBoardUtil.copy(mContext, text)
        }
    }

}
