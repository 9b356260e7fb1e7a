/*
 * Loads share codes one page at a time for a given list type. Each request runs the repository
 * call on a background dispatcher. It then returns to the main thread, emits base UI state false
 * and passes the result to checkResult, whose callback publishes the list through uiState.
 */
package com.talbetix.smdd.b_client.ui.code_manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.ShareCodeModel
import com.talbetix.smdd.b_client.data.repository.CodeManagerRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CodeManagerViewModel(private val codeManagerRepository: CodeManagerRepository) :
    BaseViewModel() {

    /**
     * Next page number to request; it starts at 1 and refresh resets it to 1.
     */
    private var currentPage = 1

    /** The page request in flight; a refresh cancels it, so an older page isn't appended after page 1. */
    private var codeListJob: Job? = null

    fun refresh(codeListType: Int) {
        currentPage = 1
        codeListJob?.cancel()
        loadMore(codeListType)
    }

    fun loadMore(codeListType: Int) {
        // Post-increment: the current value is requested, then the counter advances. After
        // refresh, page 1 is fetched and currentPage becomes 2, so the next loadMore fetches page
        // 2.
        getCodeList(codeListType, currentPage++)
    }

    private fun getCodeList(codeListType: Int, currentPage: Int) {
        emitBaseUiState(true)
        codeListJob = viewModelScope.launch(Dispatchers.Default) {
            withContext(Dispatchers.Main) {

            }
            // This repository call runs on Dispatchers.Default, off the main thread.
            val codeList = codeManagerRepository.codeList(codeListType, currentPage)
            // LiveData.value may only be set on the main thread, so the result is handled back on
            // Main.
            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                checkResult(codeList, { codeList ->
                    emitCodeListUiState(codeList)
                })
            }
        }
    }

    private fun emitCodeListUiState(
        codeList: List<ShareCodeModel>? = null
    ) {
        // Each emission replaces the whole model with this page's list; nothing here merges it
        // with earlier pages.
        _uiState.value = CodeManagerUiModel(
            codeList = codeList
        )
    }

    private val _uiState = MutableLiveData<CodeManagerUiModel>()
    val uiState: LiveData<CodeManagerUiModel>
        get() = _uiState

}
