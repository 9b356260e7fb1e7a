/*
 * Holds actionState, the action-key array that VideoManageActivity observes to switch tabs.
 */
package com.talbetix.smdd.b_client.ui.video_manage

import androidx.lifecycle.MutableLiveData
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

class VideoManageViewModel : BaseViewModel() {
    val actionState = MutableLiveData<Array<String>>()

}
