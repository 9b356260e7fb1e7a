/*
 * Binds one third-level catalog entry as a grid cell showing its name, or an empty string when the
 * item is null. It registers the cell container for item-child clicks, which
 * SubjectClassifySecondAdapter turns into OnCatalogClick callbacks.
 */
package com.talbetix.smdd.b_client.ui.classify

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SubjectClassifyCatalogModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SubjectClassifyThirdAdapter :
    BaseQuickAdapter<SubjectClassifyCatalogModel, BaseViewHolder>(R.layout.adapter_item_classify_third) {
    override fun convert(helper: BaseViewHolder, item: SubjectClassifyCatalogModel?) {
        helper.setText(R.id.third_title, item?.name ?: "")
        helper.addOnClickListener(R.id.classify_third_item)
    }
}
