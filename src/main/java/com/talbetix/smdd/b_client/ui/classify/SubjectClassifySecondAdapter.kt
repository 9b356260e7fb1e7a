/*
 * Shows second-level catalog entries, each with a title and a nested three-column grid of its
 * children built by SubjectClassifyThirdAdapter. A tap on a grid cell sends the parent's id and
 * the tapped child to the OnCatalogClick given in the constructor.
 */
package com.talbetix.smdd.b_client.ui.classify

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SubjectClassifyCatalogModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SubjectClassifySecondAdapter(private val onCatalogClick: OnCatalogClick) :
    BaseQuickAdapter<SubjectClassifyCatalogModel, BaseViewHolder>(R.layout.adapter_item_classify_second) {

    override fun convert(helper: BaseViewHolder, item: SubjectClassifyCatalogModel?) {
        // When children is null, the nested list keeps whatever layout manager and adapter this
        // recycled holder had before.
        item?.children?.let { children ->
            helper.getView<RecyclerView>(R.id.classify_third_list).run {
                layoutManager = GridLayoutManager(mContext, 3)
                // A fresh grid adapter is made on every bind, so no child data or listener carries
                // over from another row.
                val thirdAdapter = SubjectClassifyThirdAdapter()
                thirdAdapter.setNewData(children)
                // i indexes children, so children[i] is the tapped child; the callback receives the parent's id
                // with it.
                thirdAdapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
                    onCatalogClick.onClick(item.id,children[i])
                }
                adapter = thirdAdapter
            }
        }
        helper.setText(R.id.classify_second_title, item?.name ?: "")
    }


}
