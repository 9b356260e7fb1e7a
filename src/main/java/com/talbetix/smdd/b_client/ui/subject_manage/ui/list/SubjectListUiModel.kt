/*
 * Holds one state update for the subject list screen: optional list data, audit list data, and
 * publish, off-shelf or cancel success flags.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.list

import com.talbetix.smdd.b_client.data.model.AuditSubjectListModel
import com.talbetix.smdd.b_client.data.model.SubjectListModel

data class SubjectListUiModel(
        val subjectList: SubjectListModel? = null,
        val auditSubjectList: AuditSubjectListModel? = null,
        val publishSuccess: Boolean? = null,
        val offTheShelvesSuccess: Boolean? = null,
        val cancelSuccess: Boolean? = null)
