/*
 * Carries the action array from `onActivityResult` to the activity's tab-switching observer.
 */
package com.talbetix.smdd.b_client.ui.subject_manage

import androidx.lifecycle.MutableLiveData

import com.talbetix.smdd.b_client.ui._base.BaseViewModel

class SubjectManageViewModel : BaseViewModel() {

    val actionState = MutableLiveData<Array<String>>()
}
