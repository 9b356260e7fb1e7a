/*
 * Loads, deletes and renames sections through SectionRepository, running each repository call on
 * the IO dispatcher and then switching to Main before publishing. Results reach observers through
 * sectionListUiState, where each emission sets only the one field for the action that finished.
 * Loading, errors and login prompts go through the base class's state instead. Delete and edit
 * show loading before the call and hide it before the result is checked.
 */
package com.talbetix.smdd.b_client.ui.section_list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.talbetix.smdd.b_client.data.repository.SectionRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SectionListViewModel(private val sectionRepository: SectionRepository) : BaseViewModel() {
    private val _sectionListUIState = MutableLiveData<SectionListUiModel>()
    val sectionListUiState: LiveData<SectionListUiModel>
        get() = _sectionListUIState

    /**
     * catalogId may be null and is handed to the repository as is.
     */
    fun sectionList(subjectId: String, catalogId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = sectionRepository.sectionList(subjectId, catalogId)
            // The switch to Main is needed because emitUiState assigns LiveData.value, which
            // LiveData only allows on the main thread.
            withContext(Dispatchers.Main) {
                this@SectionListViewModel.checkResult(
                    result, success = {
                        emitUiState(list = it)
                    }, error = {
                        emitBaseUiState(showError = it)
                    }, needLogin = {
                        emitBaseUiState(needLogin = true)
                    })
            }
        }
    }

    fun deleteSection(section: SectionInfoModel) {
        // Set before launching so loading shows at once; it is cleared on Main before checkResult
        // runs, whatever the result.
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = sectionRepository.deleteSection(section.id)
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                // On success the emitted section is the same model passed in, not a reloaded list.
                this@SectionListViewModel.checkResult(
                    result, success = {
                        emitUiState(section = section)
                    })
            }
        }
    }

    fun editSection(section: SectionInfoModel) {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            // The name sent is whatever the given model holds when this is called.
            val result = sectionRepository.editSection(section.id, section.name)
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                this@SectionListViewModel.checkResult(
                    result, success = {
                        emitUiState(editSuccess = true)
                    })
            }
        }
    }

    fun emitUiState(
        list: List<SectionInfoModel>? = null,
        section: SectionInfoModel? = null,
        editSuccess: Boolean? = null
    ) {
        // Each call replaces the whole model, so any field not passed is null; after a successful
        // edit, for example, the model is (null, null, true) and carries no list.
        val uiModel = SectionListUiModel(list, section, editSuccess)
        _sectionListUIState.value = uiModel
    }
}
