/*
 * Callback that hands a tapped subject row's data to its listener.
 */
package com.talbetix.smdd.b_client.ui.home_2

import com.talbetix.smdd.b_client.data.model.SubjectInfoModel

interface OnSubjectDataClick {

    fun onClick(subjectInfo: SubjectInfoModel)
}
