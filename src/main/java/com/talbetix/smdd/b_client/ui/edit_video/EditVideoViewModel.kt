/*
 * Validates a new video name, runs the repository edit off the main thread, then reports loading,
 * errors and success to observers through the base UI state and `uiState`.
 */
package com.talbetix.smdd.b_client.ui.edit_video

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.repository.AddEditVideoRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditVideoViewModel(private val addEditVideoRepository: AddEditVideoRepository) :
    BaseViewModel() {

    val uiState = MutableLiveData<EditVideoUiModel>()

    fun editVideo(videoId: String, name: String) {
        // An empty name stops here with an error and never shows loading; a name of only spaces is
        // not empty, so it still reaches the repository.
        if (name.isEmpty()) {
            emitBaseUiState(showError = AppContext.getString(R.string.video_name_empty))
            return
        }
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = addEditVideoRepository.editVideo(videoId, name)
            // `uiState.value` may only be set on the main thread, so the result is handled back on
            // Main.
            withContext(Dispatchers.Main) {
                // Loading is cleared before the result is checked, so it ends whether the edit
                // succeeded or not.
                emitBaseUiState(showLoading = false)
                checkResult(
                    result,
                    success = {
                        emitUiState(isSuccess = true)
                    }
                )
            }
        }
    }

    private fun emitUiState(
        isSuccess: Boolean? = null
    ) {
        // A fresh model is emitted each time.
        val uiModel = EditVideoUiModel(isSuccess)
        uiState.value = uiModel
    }

    data class EditVideoUiModel(
        var isSuccess: Boolean? = null
    )
}
