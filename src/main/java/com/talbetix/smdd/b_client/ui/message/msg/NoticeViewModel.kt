/*
 * Fetches notice pages on the IO dispatcher and posts each successful page to mNotifiesLiveData on
 * the main thread.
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

class NoticeViewModel(val messageRepository: MessageRepository) : BaseViewModel() {

    var mNotifiesLiveData = MutableLiveData<List<MessageInfoModel>>()

    var pageNo = 1

    fun refresh() {
        pageNo = 1
        loadMore()
    }

    fun loadMore() {
        // Post-increment passes the current page and then advances it, so after refresh() requests
        // page 1, the next loadMore asks for page 2.
        getMsg(pageNo++)
    }

    private fun getMsg(pageNo: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val request = messageRepository.announceList(pageNo)
            // LiveData.value may only be set on the main thread, hence the switch back.
            withContext(Dispatchers.Main) {
                checkResult(request, success = {
                    mNotifiesLiveData.value = it
                })
            }
        }
    }
}
