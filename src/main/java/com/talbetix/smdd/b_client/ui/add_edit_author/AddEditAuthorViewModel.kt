/*
 * Validates the author form, then runs either an add or an edit request and publishes the result.
 * checkAuthorData is the entry point: the edit flag picks the path, and the first failed check
 * emits an error through the base UI state and stops. When the checks pass, a loading state is
 * emitted and the portrait file is hashed with md5 on the IO dispatcher. The repository result is
 * then handed back on Main to checkResult, which routes it to a success model, an error message or
 * a login prompt. Successful results reach observers through addEditAuthorUiModel.
 */
package com.talbetix.smdd.b_client.ui.add_edit_author

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.data.repository.AddEditAuthorRepository
import com.talbetix.smdd.b_client.ktx.ext.md5
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class AddEditAuthorViewModel(
    private val addEditAuthorRepository: AddEditAuthorRepository
) : BaseViewModel() {
    /**
     * Written only by emitUiState, and exposed read-only through the getter below.
     */
    private val _addEditAuthorUiModel = MutableLiveData<AddEditAuthorUiModel>()
    val addEditAuthorUiModel: LiveData<AddEditAuthorUiModel> get() = _addEditAuthorUiModel


    fun checkAuthorData(
        file: File?,
        name: String?,
        resume: String?,
        id: String?,
        updateProfile: Boolean,
        edit: Boolean
    ) {
        // Adding requires a portrait file, while editing accepts a null file but requires an
        // author id. The when branches run in order, so only the first failure is shown: a null
        // name with a 5-character resume reports the name error, not the resume error.
        if (!edit) {
            when {
                file == null || !file.isFile -> {
                    emitBaseUiState(
                        showError = AppContext.getString(R.string.author_portrait_error)
                    )
                    return
                }
                name.isNullOrEmpty() -> {
                    emitBaseUiState(
                        showError = AppContext.getString(R.string.author_name_incorrect)
                    )
                    return
                }
                // A resume needs at least 10 characters, so 9 characters fails and 10 passes.
                resume.isNullOrEmpty() || resume.length < 10 -> {
                    emitBaseUiState(
                        showError = AppContext.getString(R.string.author_introduce_error)
                    )
                    return
                }
            }

            // The !! cannot throw, because a null or empty name already returned in the when
            // above.
            addAuthor(file, name!!, resume)
        } else {
            when {
                id.isNullOrEmpty() -> {
                    emitBaseUiState(
                        showError = AppContext.getString(R.string.author_info_error)
                    )
                    return
                }
                name.isNullOrEmpty() -> {
                    emitBaseUiState(
                        showError = AppContext.getString(R.string.author_name_incorrect)
                    )
                    return
                }
                resume.isNullOrEmpty() || resume.length < 10 -> {
                    emitBaseUiState(
                        showError = AppContext.getString(R.string.author_introduce_error)
                    )
                    return
                }
            }
            editAuthor(file, name!!, resume, id!!, updateProfile)
        }
    }

    private fun addAuthor(
        profilePicture: File,
        name: String,
        resume: String
    ) {
        emitBaseUiState(showLoading = true)

        // The hash and the repository call run on IO because they do file and request work. The
        // switch to Main comes before any emit, since LiveData.value may only be set on the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            val profilePictureMd5 = profilePicture.md5()
            val result = addEditAuthorRepository.addAuthor(
                profilePictureMd5, name, resume
            )
            withContext(Dispatchers.Main) {
                checkResult(result,
                    success = {
                        emitUiState(it)
                    },
                    error = {
                        emitBaseUiState(showError = it)
                    },
                    needLogin = {
                        emitBaseUiState(needLogin = true)
                    }
                )
            }
        }
    }


    private fun editAuthor(
        profilePicture: File?,
        name: String,
        resume: String,
        authorId: String,
        updateProfile: Boolean
    ) {
        emitBaseUiState(showLoading = true)

        viewModelScope.launch(Dispatchers.IO) {
            // When no file is given, an empty string is passed in place of the hash.
            val profilePictureMd5 =
                profilePicture?.md5() ?: ""
            val result = addEditAuthorRepository.editAuthor(
                profilePictureMd5, name, resume, authorId, updateProfile
            )
            withContext(Dispatchers.Main) {
                checkResult(result,
                    success = {
                        emitUiState(it)
                    },
                    error = {
                        emitBaseUiState(showError = it)
                    },
                    needLogin = {
                        emitBaseUiState(needLogin = true)
                    }
                )
            }
        }
    }


    /**
     * Wraps the result in a fresh AddEditAuthorUiModel and sets it synchronously. Both callers
     * reach this on Main through withContext.
     */
    private fun emitUiState(
        result: UploadInfoModel? = null
    ) {
        val uiModel = AddEditAuthorUiModel(
            uploadInfoModel = result
        )
        _addEditAuthorUiModel.value = uiModel
    }

}
