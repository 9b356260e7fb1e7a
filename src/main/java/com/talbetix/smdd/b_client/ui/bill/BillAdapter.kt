/*
 * Fills each adapter_item_bill row from a BillInfoModel, writing its title, consumer, time and
 * amount as text.
 */
package com.talbetix.smdd.b_client.ui.bill

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.BillInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BillAdapter: BaseQuickAdapter<BillInfoModel, BaseViewHolder>(R.layout.adapter_item_bill) {
    override fun convert(helper: BaseViewHolder, item: BillInfoModel?) {
        // A null item leaves the row's views unchanged.
        item?.let { it ->
            helper.setText(R.id.income_subject_title, it.title)
            helper.setText(R.id.income_subject_author, it.consumer)
            helper.setText(R.id.income_time, it.time)
            helper.setText(R.id.money_income, it.amount.toString())
        }
    }
}
