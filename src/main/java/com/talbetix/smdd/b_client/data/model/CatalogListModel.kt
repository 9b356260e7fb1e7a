/*
 * Groups a catalog's purchase flag and type code with its section and catalog lists.
 */
package com.talbetix.smdd.b_client.data.model

data class CatalogListModel(
    var isPurchase: Boolean,
    var catalogType: Int,
    var sections: ArrayList<SectionInfoModel>,
    var catalog: ArrayList<CatalogInfoModel>
)
