/*
 * Uploads a file through the repository on an IO coroutine, then handles the result on the main
 * thread. Success publishes the caller's type through uploadUiModel; errors and login-required
 * results go to the base UI state. Each call launches its own coroutine, bound to the view model's
 * lifetime.
 */
package com.talbetix.smdd.b_client.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.repository.UploadFileRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileUploadViewModel(
    private val uploadFileRepository: UploadFileRepository
) : BaseViewModel() {

    /**
     * Holds the type of the last successful upload, so observers can tell which upload finished;
     * it stays null until one succeeds.
     */
    private val _uploadUiModel = MutableLiveData<Int?>()
    val uploadUiModel: LiveData<Int?> = _uploadUiModel

    fun uploadFile(
        url: String,
        md5: String,
        authorization: String,
        expires: Int,
        file: File,
        type: Int = 0
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = uploadFileRepository.uploadFile(
                url,
                md5,
                authorization,
                expires,
                null,
                file
            )
            // LiveData.value may only be set on the main thread, so results are handled after this
            // switch.
            withContext(Dispatchers.Main) {
                checkResult(
                    result = result,
                    success = {
                        _uploadUiModel.value = type
                    },
                    error = { message ->
                        emitBaseUiState(showError = message)
                    },
                    needLogin = {
                        emitBaseUiState(needLogin = true)
                    }
                )
            }
        }
    }

}
