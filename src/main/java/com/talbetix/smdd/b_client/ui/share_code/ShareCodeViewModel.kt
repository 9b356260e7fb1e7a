/*
 * Creates share codes through CodeManagerRepository off the main thread and publishes the outcome
 * as LiveData for ShareCodeActivity. createCode calls the repository on the Default dispatcher,
 * then passes the response to checkResult on Main. Its success callback emits a model with
 * createSuccess set to true.
 */
package com.talbetix.smdd.b_client.ui.share_code

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.data.repository.CodeManagerRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareCodeViewModel(
    private val shareCodeRepository: CodeManagerRepository
) : BaseViewModel() {

    data class ShareCodeUiModel(
        val createSuccess: Boolean? = null
    )

    private val _uiState = MutableLiveData<ShareCodeUiModel>()
    val uiState: LiveData<ShareCodeUiModel>
        get() = _uiState

    fun createCode(subjectId: String, count: Int, time: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            val responseData = shareCodeRepository.createCode(subjectId, count, time)
            // Switches back to Main because emitUiState assigns LiveData.value, which must happen
            // on the main thread.
            withContext(Dispatchers.Main) {
                checkResult(responseData,
                    { emitUiState(true) }
                )
            }
        }
    }

    private fun emitUiState(
        createSuccess: Boolean? = null
    ) {
        val uiModel = ShareCodeUiModel(createSuccess)
        // Each emission is a new model, and observers receive the latest one.
        _uiState.value = uiModel
    }
}
