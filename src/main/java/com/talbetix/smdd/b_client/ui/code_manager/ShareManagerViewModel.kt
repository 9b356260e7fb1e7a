/*
 * Holds a bulkCopy flag that observers of this view model can watch.
 */
package com.talbetix.smdd.b_client.ui.code_manager

import androidx.lifecycle.MutableLiveData
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

class ShareManagerViewModel : BaseViewModel() {

    val bulkCopy = MutableLiveData<Boolean>()
}
