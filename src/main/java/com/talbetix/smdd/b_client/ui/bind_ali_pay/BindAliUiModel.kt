/*
 * One binding-screen snapshot; a null field means that emission carried no such result.
 */
package com.talbetix.smdd.b_client.ui.bind_ali_pay

import com.talbetix.smdd.b_client.data.model.AliPayInfoModel

data class BindAliUiModel(
    val aliPayInfoModel: AliPayInfoModel? = null,
    val confirmSuccess: Boolean? = null
)
