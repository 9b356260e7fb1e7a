/*
 * Callback for a tapped third-level catalog entry, together with its second-level parent id.
 */
package com.talbetix.smdd.b_client.ui.classify

import com.talbetix.smdd.b_client.data.model.SubjectClassifyCatalogModel

interface OnCatalogClick {
    fun onClick(secondCatalogId: String, thirdCatalog: SubjectClassifyCatalogModel)
}
