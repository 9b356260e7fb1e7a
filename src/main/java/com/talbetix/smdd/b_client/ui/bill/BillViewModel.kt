/*
 * Requests bill pages from BillRepository on the IO dispatcher. It then hands each result to
 * checkResult on the main thread, whose callback publishes it through billList.
 */
package com.talbetix.smdd.b_client.ui.bill

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.data.model.BillListInfoModel
import com.talbetix.smdd.b_client.data.repository.BillRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillViewModel(
    private val billRepository: BillRepository
) : BaseViewModel() {
    /**
     * The next page to request; refresh resets it to 1.
     */
    private var pageIndex = 1
    private val _billList = MutableLiveData<BillListInfoModel>()
    val billList: LiveData<BillListInfoModel> = _billList

    fun refresh(date: String) {
        pageIndex = 1
        load(date)
    }

    fun load(date: String) {
        // Post-increment sends the current page and then advances it, so refresh requests page 1
        // and the next load requests page 2.
        return bill(date, pageIndex++)
    }

    fun bill(date: String, pageIndex: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = billRepository.bill(
                date, pageIndex
            )
            // LiveData.value may be set only on the main thread, hence the switch back to it.
            withContext(Dispatchers.Main) {
                checkResult(result, {
                    _billList.value = it
                })
            }
        }
    }
}
