/*
 * Screen state update; the activity ignores any field left null.
 */
package com.talbetix.smdd.b_client.ui.docs_manage

import com.talbetix.smdd.b_client.data.model.DocInfoModel

data class DocsUiModel(
    val docsInfoModel: List<DocInfoModel>? = null,
    val docInfoModel: DocInfoModel? = null,
    val deleteDocSuccess: Boolean? = null
)
