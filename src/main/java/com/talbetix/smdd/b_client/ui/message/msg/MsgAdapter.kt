/*
 * Binds each message model to a row that shows its content. Tapping a row opens
 * MessageContentActivity for that item, and the adapter's type decides whether the detail screen
 * shows the news or the notice label.
 */
package com.talbetix.smdd.b_client.ui.message.msg

import android.widget.TextView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.MessageInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MsgAdapter(val type: Int) :
        BaseQuickAdapter<MessageInfoModel, BaseViewHolder>(R.layout.msg_item_layout) {

    override fun convert(helper: BaseViewHolder, item: MessageInfoModel?) {
        // A null item leaves the row's views untouched.
        item?.let {
            val tv = helper.getView<TextView>(R.id.msg_text_view)
            tv.text = item.content
            // The listener is set again on every bind, so a recycled row opens the item it
            // currently shows.
            tv.setOnClickListener {
                mContext.startActivity(MessageContentActivity.intentFor(mContext, type, item))
            }
        }
    }

}
