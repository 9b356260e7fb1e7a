/*
 * Callbacks that one author row fires when the user picks, edits or deletes that author, each
 * passed the tapped view.
 */
package com.talbetix.smdd.b_client.ui.select_author

import android.view.View

import com.talbetix.smdd.b_client.data.model.AuthorInfoModel

interface OnAuthorClick {
    //选中作者并返回
    fun onClick(view: View, authorInfoModel: AuthorInfoModel)

    fun onEdit(view: View, authorInfoModel: AuthorInfoModel)

    fun onDelete(view: View, authorInfoModel: AuthorInfoModel)
}
