/*
 * Puts text on the system clipboard as an unlabeled plain-text clip, then shows a copy-success
 * toast.
 */
package com.talbetix.smdd.b_client.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.wiget.ToastUtil

object ClipBoardUtil {


    fun copy(mContext: Context, msg: String) {
        // 获取剪贴板管理器
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText(null, msg)
        // 将ClipData内容放到系统剪贴板里。
        clipboard.setPrimaryClip(mClipData)
        // The toast text comes from AppContext; mContext is used only to get the clipboard
        // service.
        ToastUtil.toast(AppContext.getString(R.string.copy_success))

    }
}
