/*
 * Bundles an optional section list, a deleteSection entry and an editSuccess flag, each defaulting
 * to null.
 */
package com.talbetix.smdd.b_client.ui.section_list

import com.talbetix.smdd.b_client.data.model.SectionInfoModel

data class SectionListUiModel(
    val sectionList: List<SectionInfoModel>? = null,
    val deleteSection: SectionInfoModel? = null,
    val editSuccess: Boolean? = null
)
