/*
 * Callback through which section rows report the section that was tapped.
 */
package com.talbetix.smdd.b_client.ui.subject_info.ui.catalog

import com.talbetix.smdd.b_client.data.model.SectionInfoModel

interface OnVideoSelect {
    fun onVideoClick(sectionInfo: SectionInfoModel)
}
