/*
 * Wraps an optional SubjectInfoModel as UI state; null means none is present.
 */
package com.talbetix.smdd.b_client.ui.subject_info

import com.talbetix.smdd.b_client.data.model.SubjectInfoModel

data class SubjectInfoUiModel(
    val subjectInfoModel: SubjectInfoModel? = null
)
