/*
 * One emission of catalog list UI state: a loaded list, a deleted catalog, or both, each null when
 * it does not apply.
 */
package com.talbetix.smdd.b_client.ui.catalog_list

import com.talbetix.smdd.b_client.data.model.CatalogInfoModel
import com.talbetix.smdd.b_client.data.model.CatalogListModel

data class CatalogListUiModel(
    val catalogList: CatalogListModel? = null,
    val deleteCatalogSuccess: CatalogInfoModel? = null
)
