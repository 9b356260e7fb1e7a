/*
 * The callbacks a catalog row uses to report a tap on itself or on its edit or delete buttons.
 */
package com.talbetix.smdd.b_client.ui.catalog_list

import com.talbetix.smdd.b_client.data.model.CatalogInfoModel

interface CatalogListEventListener {
    fun onClicked(catalog: CatalogInfoModel)

    fun onEdit(catalog: CatalogInfoModel)

    fun onDelete(catalog: CatalogInfoModel)
}
