/*
 * Fetches messages page by page from the repository off the main thread. It publishes each page's
 * list through LiveData on the main thread. pageNo holds the next page to ask for, and refresh
 * resets it to 1.
 */
package com.talbetix.smdd.b_client.ui.message.msg

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.MessageInfoModel
import com.talbetix.smdd.b_client.data.repository.MessageRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MsgViewModel(val messageRepository: MessageRepository) : BaseViewModel() {

    var mNotifiesLiveData = MutableLiveData<List<MessageInfoModel>>()

    var pageNo = 1
    fun refresh() {
        pageNo = 1
        loadMore()
    }

    // Requests the current page and advances to the next one
    fun loadMore() {
        // After a refresh, getMsg receives 1 and pageNo becomes 2, so the next call asks for page
        // 2.
        getMsg(pageNo++)
    }

    /**
     * The parameter hides the field, so this request keeps its number even if pageNo changes
     * before the coroutine runs.
     */
    private fun getMsg(pageNo: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = messageRepository.messageList(pageNo)
            // LiveData's value has to be set on the main thread, so the result is passed back
            // there.
            withContext(Dispatchers.Main) {
                checkResult(result, {
                    // Each page replaces the previous value, and the fragment's observer appends
                    // it to the list.
                    mNotifiesLiveData.value = it
                })
            }
        }
    }

}
