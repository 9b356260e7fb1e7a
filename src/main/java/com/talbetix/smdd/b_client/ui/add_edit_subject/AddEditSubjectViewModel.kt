/*
 * Validates a subject form, then sends a create or update request through the repository and
 * publishes the outcome as one UI model. editDataChanged checks the inputs in a fixed order and
 * stops at the first failure. When all checks pass, it hands the same field set to addSubject or
 * editSubject. Those methods raise loading, run the repository call on the IO dispatcher and
 * return to the main thread to publish. Every form state goes through emitUiState, which replaces
 * the whole model. Failures and expired login go to the base state instead.
 */
package com.talbetix.smdd.b_client.ui.add_edit_subject

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.data.repository.AddEditSubjectRepository
import com.talbetix.smdd.b_client.ktx.ext.md5
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddEditSubjectViewModel(private val addEditSubjectRepository: AddEditSubjectRepository) :
    BaseViewModel() {
    /**
     * Backing holder written only by emitUiState and exposed read-only as editSubjectUiModel.
     */
    private val _editSubjectUiModel = MutableLiveData<EditSubjectUiModel>()
    /**
     * Takes the current form values and runs its checks in this order: cover, name, introduction,
     * classify id, author list, price. Only the first failing check is reported, so an empty name
     * and an empty author list yield only subjectNameError. Price is checked only when priceFee is
     * true, so priceFee false with price 0 passes.
     */
    fun editDataChanged(
        mEditSubjectType: Int? = null,  // 0、2 调用 addSubject，1 调用 editSubject；0 时必须有封面
        picPath: File? = null,
        subjectName: String? = null,
        subjectIntroduction: String? = null,
        mClassifyId: String? = null,
        mAuthorList: ArrayList<String>? = null,
        priceFee: Boolean = false,
        price: Int,
        catalogType: Int?,
        purchaseWay: Int?,
        id: String? = null,
        type: Int? = null
    ) {
        // && binds tighter than ||, so this passes when the type is not 0 or when a file exists at
        // picPath. Type 1 or 2 with no picture passes. Type 0 with a null path or a directory
        // falls to the cover error.
        if (mEditSubjectType != 0 || picPath !== null && picPath.isFile) {
            if (subjectName.isNullOrEmpty()) {
                emitUiState(subjectNameError = AppContext.getString(R.string.subject_title_error))
            } else if (subjectIntroduction.isNullOrEmpty()) {
                emitUiState(subjectIntroductionError = AppContext.getString(R.string.subject_introduce_error))
            } else if (mClassifyId.isNullOrEmpty()) {
                emitUiState(mClassifyIdError = AppContext.getString(R.string.subject_classify_error))
            } else if (mAuthorList.isNullOrEmpty()) {
                emitUiState(mAuthorListError = AppContext.getString(R.string.subject_author_error))
            } else if (priceFee && price <= 0) {
                emitUiState(priceError = AppContext.getString(R.string.subject_price_error))
            } else {
                // Types 0 and 2 both create, but 0 sends a null type while 2 passes the given one.
                // Type 1 updates. With no file, md5 is null and both cover flags are false.
                if (mEditSubjectType == 0) {
                    addSubject(
                        picPath?.md5(),
                        id,
                        null,
                        subjectName,
                        mClassifyId,
                        subjectIntroduction,
                        mAuthorList,
                        catalogType,
                        purchaseWay,
                        price,
                        picPath !== null && picPath.isFile,
                        picPath !== null && picPath.isFile
                    )
                } else if (mEditSubjectType == 1) {
                    editSubject(
                        picPath?.md5(),
                        id,
                        type,
                        subjectName,
                        mClassifyId,
                        subjectIntroduction,
                        mAuthorList,
                        catalogType,
                        purchaseWay,
                        price,
                        picPath !== null && picPath.isFile,
                        picPath !== null && picPath.isFile
                    )
                } else if (mEditSubjectType == 2) {
                    addSubject(
                        picPath?.md5(),
                        id,
                        type,
                        subjectName,
                        mClassifyId,
                        subjectIntroduction,
                        mAuthorList,
                        catalogType,
                        purchaseWay,
                        price,
                        picPath !== null && picPath.isFile,
                        picPath !== null && picPath.isFile
                    )
                }
            }
        } else {
            // Reached only for type 0 without an existing file, and no other field is validated in
            // that case.
            emitUiState(picPathError = AppContext.getString(R.string.subject_cover_error))
        }
    }

    private fun addSubject(
        md5: String?,
        id: String?,
        type: Int?,
        title: String?,
        category: String?,
        introduction: String?,
        teachers: ArrayList<String>?,
        catalogType: Int?,
        purchaseWay: Int?,
        price: Int,
        updateCover: Boolean,
        updateSubjectCover: Boolean
    ) {
        // Loading is raised on the caller's thread before the coroutine starts and is cleared on
        // every outcome once the result arrives.
        emitBaseUiState(showLoading = true)
        // viewModelScope cancels this request when the ViewModel is cleared, so nothing is emitted
        // afterwards.
        viewModelScope.launch(Dispatchers.IO) {
            val result = addEditSubjectRepository.addSubject(
                md5, id, type, title, category, introduction, teachers,
                catalogType, purchaseWay, price, updateCover, updateSubjectCover
            )
            // LiveData.value may only be set on the main thread, so the result is handled after
            // switching back to Main.
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                // checkResult takes a success handler, an error handler and a login-required
                // handler, in that order. The error handler repeats showLoading = false together
                // with the message.
                checkResult(result, {
                    // A resubmission without a new cover gets no upload model back.
                    if (it != null) emitUiState(uploadInfoModel = it) else emitUiState(editSuccess = true)
                }, {
                    emitBaseUiState(showLoading = false, showError = it)
                }, {
                    emitBaseUiState(needLogin = true)
                })
            }
        }
    }

    /**
     * Same flow as addSubject but goes through the repository's editSubject. A non-null
     * UploadInfoModel is handed to the view, and null is reported as editSuccess.
     */
    private fun editSubject(
        md5: String?,
        id: String?,
        type: Int?,
        title: String?,
        category: String?,
        introduction: String?,
        teachers: ArrayList<String>?,
        catalogType: Int?,
        purchaseWay: Int?,
        price: Int,
        updateCover: Boolean,
        updateSubjectCover: Boolean
    ) {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = addEditSubjectRepository.editSubject(
                md5, id, type, title, category, introduction, teachers,
                catalogType, purchaseWay, price, updateCover, updateSubjectCover
            )
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                checkResult(result, {
                    if (it != null) {
                        emitUiState(uploadInfoModel = it)
                    } else {
                        emitUiState(editSuccess = true)
                    }
                }, {
                    emitBaseUiState(showLoading = false, showError = it)
                }, {
                    emitBaseUiState(needLogin = true)
                })
            }
        }
    }

    /**
     * Builds a fresh model on every call, so any argument left out becomes null. Emitting one
     * error therefore clears earlier errors and any earlier uploadInfoModel. Because the method is
     * public, the view can reset the state by calling it with no arguments.
     */
    fun emitUiState(
        picPathError: String? = null,
        subjectNameError: String? = null,
        subjectIntroductionError: String? = null,
        mClassifyIdError: String? = null,
        mAuthorListError: String? = null,
        priceError: String? = null,
        uploadInfoModel: UploadInfoModel? = null,
        editSuccess: Boolean? = null
    ) {
        _editSubjectUiModel.value = EditSubjectUiModel(
            picPathError,
            subjectNameError,
            subjectIntroductionError,
            mClassifyIdError,
            mAuthorListError,
            priceError,
            uploadInfoModel,
            editSuccess
        )
    }

    /**
     * Read-only view of _editSubjectUiModel for observers.
     */
    val editSubjectUiModel: LiveData<EditSubjectUiModel>
        get() = _editSubjectUiModel
}
