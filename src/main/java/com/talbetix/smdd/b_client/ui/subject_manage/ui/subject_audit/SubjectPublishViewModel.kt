/*
 * Adds nothing to BaseViewModel beyond giving the fragment a concrete type.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_audit

import com.talbetix.smdd.b_client.ui._base.BaseViewModel

class SubjectPublishViewModel : BaseViewModel() {
}
