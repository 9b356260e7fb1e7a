package com.talbetix.smdd.b_client.ui.subject_manage.ui.list

import com.talbetix.smdd.b_client.data.model.SubjectInfoModel

/**
 * Every callback receives the model bound to the tapped row, which is never null.
 */
interface SubjectPublishListClickEventListener {
    fun onClick(subjectData: SubjectInfoModel)
    fun offTheShelves(subjectData: SubjectInfoModel)
    fun rePublish(subjectData: SubjectInfoModel)
    fun onEdit(subjectData: SubjectInfoModel)
}
