/*
 * Binds SubjectInfoModel items to the adapter_item_subject_data layout in a BaseQuickAdapter list,
 * showing the title and the play, buy and collection counts as text. Only the row's more button
 * reports a click, and it passes that row's model to the OnSubjectDataClick given at construction.
 */
package com.talbetix.smdd.b_client.ui.home_2

import android.view.View
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SubjectDataListAdapter(
    private val onSubjectDataClick: OnSubjectDataClick
) : BaseQuickAdapter<SubjectInfoModel, BaseViewHolder>(
    R.layout.adapter_item_subject_data
) {
    override fun convert(helper: BaseViewHolder, item: SubjectInfoModel?) {
        // A null item is skipped, so a recycled row keeps whatever values it showed before.
        item?.let { subjectInfo ->
            helper.apply {
                setText(R.id.subject_data_item_title, subjectInfo.title)
                setText(R.id.subject_data_item_play_num, subjectInfo.plays.toString())
                setText(R.id.subject_data_item_bought_num, subjectInfo.buys.toString())
                setText(R.id.subject_data_item_collections_num, subjectInfo.collections.toString())
                setOnClickListener(R.id.subject_data_item_more, View.OnClickListener {
                    onSubjectDataClick.onClick(subjectInfo)
                })
            }
        }
    }
}
