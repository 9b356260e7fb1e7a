/*
 * Checks a catalog name, then creates or renames a catalog through CatalogRepository off the main
 * thread and reports the outcome. Both methods follow one flow: reject an empty name, raise the
 * loading state, call the repository on the IO dispatcher, then return to Main to clear loading
 * and pass the result to checkResult. Only a successful result sets success; errors and
 * login-required results go out through emitBaseUiState.
 */
package com.talbetix.smdd.b_client.ui.add_edit_catalog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.repository.CatalogRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddEditCatalogViewModel(
    val catalogRepository: CatalogRepository
): BaseViewModel() {


    /**
     * Kept mutable only here; observers get the read-only success view and only ever receive true.
     */
    private val _success = MutableLiveData<Boolean>()
    val success: LiveData<Boolean>
        get() = _success


    fun addCatalog(
        subjectId: String,
        catalogName: String?
    ) {
        // A null or empty name stops here without raising loading; this class does not trim, so
        // the caller must strip whitespace.
        if (catalogName.isNullOrEmpty()){
            emitBaseUiState(false, AppContext.getString(R.string.catalog_name_error))
            return
        }
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = catalogRepository.addCatalog(subjectId, catalogName, 0)
            // Main is needed because LiveData.value may only be set on the main thread; loading is
            // cleared before any outcome is reported.
            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                checkResult(result, success = {
                    _success.value = true
                }, error = {
                    emitBaseUiState(false, it)
                }, needLogin = {
                    emitBaseUiState(false, needLogin = true)
                })
            }
        }
    }

    /**
     * Same flow as addCatalog, but it targets an existing catalog by id and passes no extra
     * numeric argument.
     */
    fun editCatalog(
        catalogId: String,
        catalogName: String?
    ) {
        if (catalogName.isNullOrEmpty()){
            emitBaseUiState(false, AppContext.getString(R.string.catalog_name_error))
            return
        }
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = catalogRepository.editCatalog(catalogId, catalogName)
            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                checkResult(result, success = {
                    _success.value = true
                }, error = {
                    emitBaseUiState(false, it)
                }, needLogin = {
                    emitBaseUiState(false, needLogin = true)
                })
            }
        }
    }
}
