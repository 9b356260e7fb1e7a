/*
 * Loads a user's subject sales summary and a paged subject list from UserSubjectDataRepository and
 * publishes both through one LiveData. Each request runs on the IO dispatcher, then switches to
 * Main and hands its result to checkResult with three callbacks: success, error message and login
 * required. Paging state lives in the shared pageNo counter, which refreshList resets before
 * loadList reads and advances it.
 */
package com.talbetix.smdd.b_client.ui.home_2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.SubjectListModel
import com.talbetix.smdd.b_client.data.model.UserSubjectSalesModel
import com.talbetix.smdd.b_client.data.repository.UserSubjectDataRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PageSubjectDataViewModel(private val userSubjectDataRepository: UserSubjectDataRepository) :
    BaseViewModel() {

    private val _userDataPageUiModel = MutableLiveData<UserDataPageUiModel>()
    val userDataPageUiModel: LiveData<UserDataPageUiModel>
        get() = _userDataPageUiModel

    /**
     * Next page to request. After refreshList fetches page 1 it holds 2, and each later loadList
     * asks for the following page.
     */
    var pageNo = 1

    /**
     * 重置分页并返回第1页
     */
    fun refreshList() {
        pageNo = 1
        loadList()
    }

    /**
     * 加载列表
     */
    fun loadList() {
        // Post-increment passes the current value and then bumps the counter, so a call with
        // pageNo 3 requests page 3 and leaves 4.
        subjectDataList(pageNo++)
    }

    /**
     * 获取用户专题数据
     */
    fun getUserSubjectData() {
        emitBaseUiState(showLoading = true)

        viewModelScope.launch(Dispatchers.IO) {
            val result = userSubjectDataRepository.subjectSales()

            // LiveData.value may only be set on the main thread, so the result is checked on Main
            // before emitUiState runs.
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                checkResult(result, { emitUiState(userSubjectSales = it) },
                    { errorMsg -> emitBaseUiState(showError = errorMsg) },
                    {
                        emitBaseUiState(needLogin = true)
                    })
            }
        }
    }

    /**
     * 专题列表
     */
    private fun subjectDataList(pageNo: Int) {

        viewModelScope.launch(Dispatchers.IO) {
            val result = userSubjectDataRepository.subjectSalesList(pageNo)

            withContext(Dispatchers.Main) {
                checkResult(result, { emitUiState(userSubjectSalesList = it) },
                    { errorMsg -> emitBaseUiState(showError = errorMsg) },
                    {
                        emitBaseUiState(needLogin = true)
                    })
            }
        }
    }

    /**
     * 返回UI层状态
     */
    private fun emitUiState(
        userSubjectSales: UserSubjectSalesModel? = null,
        userSubjectSalesList: SubjectListModel? = null,
    ) {

        // Each emit builds a fresh model with only the given field set and the other left null, so
        // observers must check which field arrived.
        _userDataPageUiModel.value =
            UserDataPageUiModel(
                userSubjectSales = userSubjectSales,
                userSubjectSalesList = userSubjectSalesList
            )
    }
}
