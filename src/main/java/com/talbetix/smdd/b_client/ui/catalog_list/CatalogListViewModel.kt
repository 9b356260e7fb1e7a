/*
 * Loads a subject's catalogs page by page and deletes single catalogs through the repository. Each
 * call runs on the IO dispatcher and handles its result on the main thread. Successes are
 * published as a new CatalogListUiModel on a LiveData, while errors and login prompts go through
 * the base class's state. A shared page counter links refresh and loading more.
 */
package com.talbetix.smdd.b_client.ui.catalog_list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.data.model.CatalogInfoModel
import com.talbetix.smdd.b_client.data.model.CatalogListModel
import com.talbetix.smdd.b_client.data.repository.CatalogRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CatalogListViewModel internal constructor(
    private val catalogRepository: CatalogRepository
) : BaseViewModel() {

    /**
     * Next page to request. It advances as soon as a load starts, so two quick calls ask for pages
     * 1 and 2.
     */
    private var pageNo = 1

    private val _catalogListUiState = MutableLiveData<CatalogListUiModel>()
    val catalogListUiState: LiveData<CatalogListUiModel>
        get() = _catalogListUiState

    fun refresh(subjectId: String) {
        // Resetting before loading makes refresh request page 1 and leaves the counter at 2.
        pageNo = 1
        loadMoreData(subjectId)
    }

    fun loadMoreData(subjectId: String) {
        // Post-increment sends the current page and then advances it, so a counter of 3 requests
        // page 3 and leaves 4.
        catalog(subjectId, pageNo++)
    }

    private fun catalog(subjectId: String, pageNo: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = catalogRepository.catalogList(subjectId, pageNo)
            // Setting a LiveData value must happen on the main thread.
            withContext(Dispatchers.Main) {
                checkResult(result, {
                    emitUiState(catalogList = it)
                }, {
                    emitBaseUiState(showError = it)
                }, {
                    emitBaseUiState(needLogin = true)
                })
            }
        }
    }

    fun deleteCatalog(catalogInfoModel: CatalogInfoModel) {
        // Paired with emitBaseUiState(false) below, which runs before the result is checked,
        // whatever the outcome.
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = catalogRepository.deleteCatalog(catalogInfoModel.id)
            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                checkResult(result, {
                    emitUiState(deleteCatalogSuccess = catalogInfoModel)
                }, {
                    emitBaseUiState(showError = it)
                }, {
                    emitBaseUiState(needLogin = true)
                })
            }
        }
    }

    private fun emitUiState(
        catalogList: CatalogListModel? = null,
        deleteCatalogSuccess: CatalogInfoModel? = null
    ) {
        // Every emission builds a fresh model whose unset field is null, so values from earlier
        // emissions are not carried over.
        _catalogListUiState.value = CatalogListUiModel(
            catalogList = catalogList,
            deleteCatalogSuccess = deleteCatalogSuccess
        )
    }

}
