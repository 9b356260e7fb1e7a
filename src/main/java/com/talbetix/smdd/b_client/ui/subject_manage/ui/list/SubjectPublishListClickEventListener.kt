package com.talbetix.smdd.b_client.ui.subject_manage.ui.list

import com.talbetix.smdd.b_client.data.model.SubjectInfoModel

/**
 * Every callback takes a nullable item, so implementations must handle null.
 */
interface SubjectPublishListClickEventListener {
    fun onClick(subjectData: SubjectInfoModel?)
    fun offTheShelves(subjectData: SubjectInfoModel?)
    fun rePublish(subjectData: SubjectInfoModel?)
    fun onEdit(subjectData: SubjectInfoModel?)
}
