/*
 * Binds each section row: a name field that stays read-only until the edit action, a submit button
 * that saves the typed name, and a swipe menu with edit and delete. Edits and deletes go out
 * through the SectionEventListener given at construction.
 */
package com.talbetix.smdd.b_client.ui.section_list

import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class SectionListAdapter(var sectionEventListener:SectionEventListener) :
    BaseQuickAdapter<SectionInfoModel, BaseViewHolder>(R.layout.adapter_item_section_list) {
    override fun convert(helper: BaseViewHolder, item: SectionInfoModel?) {
        // A null item leaves the row unbound.
        item?.apply {
            val sectionNameEditText = helper.getView<EditText>(R.id.section_list_item_name)
            val swipeMenuLayout = helper.getView<SwipeMenuLayout>(R.id.section_list_item_swipe_menu_layout)

            helper.setText(R.id.section_list_item_name, item.name)
            helper.setOnClickListener(R.id.submit_name_btn){
                sectionNameEditText.isEnabled = false
                sectionNameEditText.background = null
                // This writes the trimmed text into the bound model itself, so the adapter's data
                // already holds the new name before onEdit reports it.
                item.name = sectionNameEditText.text.toString().trim()
                sectionEventListener.onEdit(item)
                it.visibility = View.GONE
            }
            helper.setOnClickListener(R.id.section_list_item_edit){
                swipeMenuLayout.smoothClose()
                sectionNameEditText.isEnabled = true
                sectionNameEditText.requestFocus()
                // Moves the cursor to the end of the current name.
                sectionNameEditText.setSelection(sectionNameEditText.text.toString().length)
                sectionNameEditText.background = mContext.resources.getDrawable(android.R.drawable.editbox_background_normal)
                helper.getView<ImageView>(R.id.submit_name_btn).visibility = View.VISIBLE
            }
            helper.setOnClickListener(R.id.bind_section_list_item_delete) {
                swipeMenuLayout.smoothClose()
                // Here this is the bound item, because the handler sits inside apply.
                sectionEventListener.onDelete(this)
            }

        }
    }
}
