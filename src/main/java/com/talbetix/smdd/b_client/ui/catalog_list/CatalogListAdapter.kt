/*
 * Binds each catalog to a swipeable row and forwards row, edit and delete taps to the listener. It
 * holds no state of its own beyond the adapter's data.
 */
package com.talbetix.smdd.b_client.ui.catalog_list

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.CatalogInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class CatalogListAdapter(val catalogListEventListener: CatalogListEventListener) :
    BaseQuickAdapter<CatalogInfoModel, BaseViewHolder>(R.layout.adapter_item_catalog_list) {

    /**
     * A null item binds nothing. The edit button closes the swipe menu at once, while delete
     * closes it with an animation while the confirm dialog opens.
     */
    override fun convert(helper: BaseViewHolder, item: CatalogInfoModel?) {
        item?.let {
            helper.setText(R.id.catalog_list_item_name, item.title)
            helper.setOnClickListener(R.id.catalog_list_item_layout) {
                catalogListEventListener.onClicked(item)
            }
            helper.setOnClickListener(R.id.catalog_list_swipe_menu_edit_btn) {
                helper.getView<SwipeMenuLayout>(R.id.catalog_list_swipe_menu_layout)
                    .quickClose()
                catalogListEventListener.onEdit(item)
            }
            helper.setOnClickListener(R.id.catalog_list_swipe_menu_delete_btn) {
                helper.getView<SwipeMenuLayout>(R.id.catalog_list_swipe_menu_layout)
                    .smoothClose()
                catalogListEventListener.onDelete(item)
            }
        }
    }

}
