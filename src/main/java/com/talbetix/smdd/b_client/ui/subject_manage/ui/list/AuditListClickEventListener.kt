/*
 * Callbacks that an audit list row raises, each receiving that row's AuditSubjectInfoModel;
 * ManageAuditListAdapter calls onClick, reAudit, onCancel, onPublish and onAddVideo.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.list

import com.talbetix.smdd.b_client.data.model.AuditSubjectInfoModel

interface AuditListClickEventListener {

    fun onCancel(auditSubjectInfo: AuditSubjectInfoModel)

    fun onPublish(auditSubjectInfo: AuditSubjectInfoModel)

    fun onDelete(auditSubjectInfo: AuditSubjectInfoModel)

    fun reAudit(auditSubjectInfo: AuditSubjectInfoModel)

    fun onClick(auditSubjectInfo: AuditSubjectInfoModel)

    fun onAddVideo(auditSubjectInfo: AuditSubjectInfoModel)

    fun onEdit(auditSubjectInfo: AuditSubjectInfoModel)

}
