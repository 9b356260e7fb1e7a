/*
 * Loads pages of authors and deletes authors through the repository, publishing results as
 * AuthorListUiModel LiveData. Each request shows loading, runs the repository call on the IO
 * dispatcher, then switches to Main to clear loading and route the result to list, error or login
 * state.
 */
package com.talbetix.smdd.b_client.ui.select_author

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.AuthorListModel
import com.talbetix.smdd.b_client.data.repository.AuthorListRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectAuthorViewModel(private val authorListRepository: AuthorListRepository) :
    BaseViewModel() {

    private val _authorListUiModel = MutableLiveData<AuthorListUiModel>()

    val authorListUiModel: LiveData<AuthorListUiModel>
        get() = _authorListUiModel

    /**
     * Next page to request; refresh resets it to 1.
     */
    private var pageNo = 1

    fun refresh() {
        pageNo = 1
        loadAuthor()
    }

    fun loadAuthor() {
        // Post-increment: after refresh this requests page 1 and leaves pageNo at 2, so the next
        // loadAuthor asks for page 2.
        authorList(pageNo++)
    }

    private fun authorList(pageNo: Int) {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val res = authorListRepository.authorList(pageNo)
            // LiveData.value may only be set on the main thread, so all emissions happen after
            // switching back.
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                checkResult(
                    res,
                    { emitUiState(authorListModel = it) },
                    { emitBaseUiState(showError = it) },
                    { emitBaseUiState(needLogin = true) }
                )
            }
        }
    }

    fun deleteAuthor(authorId: String) {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val res = authorListRepository.deleteAuthor(authorId)
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                checkResult(
                    res,
                    { emitUiState(deleteSuccess = true) },
                    { emitBaseUiState(showError = it) },
                    { emitBaseUiState(needLogin = true) }
                )
            }
        }
    }

    fun emitUiState(authorListModel: AuthorListModel? = null, deleteSuccess: Boolean? = null) {
        // A fresh model each time: fields not passed stay null, so a delete success carries no
        // author list.
        val updatedUiModel = AuthorListUiModel(authorListModel, deleteSuccess)
        _authorListUiModel.value = updatedUiModel
    }
}
