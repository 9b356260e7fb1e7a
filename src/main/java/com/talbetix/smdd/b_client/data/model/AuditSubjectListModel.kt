/*
 * Pairs a count with a list of course audit records.
 */
package com.talbetix.smdd.b_client.data.model

data class AuditSubjectListModel(
    var count: Int,
    var subjectAudit: ArrayList<AuditSubjectInfoModel>
)
