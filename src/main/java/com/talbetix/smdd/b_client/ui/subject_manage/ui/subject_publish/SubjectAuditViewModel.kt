/*
 * Empty view model that SubjectAuditFragment supplies through providerVMClass; it adds nothing to
 * BaseViewModel.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_publish

import com.talbetix.smdd.b_client.ui._base.BaseViewModel

class SubjectAuditViewModel : BaseViewModel() {
}
