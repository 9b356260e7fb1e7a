/*
 * Renders each barrage row as one styled text: the nickname and a colon in the theme color,
 * followed by the message at a fixed text size.
 */
package com.talbetix.smdd.b_client.ui.living

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.BarrageModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BarrageAdapter : BaseQuickAdapter<BarrageModel, BaseViewHolder>(R.layout.adapter_item_barrage) {

    override fun convert(helper: BaseViewHolder, item: BarrageModel?) {
        item?.let {
            // The colon is added to userName here, so it takes the theme color rather than the
            // message size.
            helper.setText(R.id.barrage_item, setSpannableString(it.nickname + ":", it.message))
        }
    }

    /**
     * 用户名 + : + 弹幕内容 拼接成 可以添加span的 SpannableStringBuilder
     */
    private fun setSpannableString(userName: String, message: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(userName + message)
        //userName样式--主题色
        val colorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.base_theme_color))
        //弹幕内容字号
        val sizeSpan = AbsoluteSizeSpan(40)
        // The two spans cover [0, userName.length) and [userName.length, end); for example, "Ann:"
        // plus "hi" colors 0–4 and sizes 4–6.
        spannableString.setSpan(colorSpan, 0, userName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(sizeSpan,
            userName.length,
            userName.length + message.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString
    }
}
