/*
 * Exposes user-profile loading, profile edits and file uploads to the UI through one LiveData
 * stream. Each public method starts a coroutine that calls UserInfoRepository on the IO
 * dispatcher. It then switches to Main to pass the result through BaseViewModel's checkResult.
 * Successful results go to emitUiState, which replaces the whole UserInfoUiModel, while loading,
 * error and login states travel separately through emitBaseUiState.
 */
package com.talbetix.smdd.b_client.ui.user_info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.data.repository.UserInfoRepository
import com.talbetix.smdd.b_client.ktx.ext.md5
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserInfoViewModel(private val userInfoRepository: UserInfoRepository) :
    BaseViewModel() {

    /**
     * Only written from Main-dispatcher blocks, since LiveData.value must be set on the main
     * thread.
     */
    private val _userInfoUiModel = MutableLiveData<UserInfoUiModel>()
    val userInfoUiModel: LiveData<UserInfoUiModel>
        get() = _userInfoUiModel

    fun userInfo() {
        // Loading is turned on before the coroutine starts and turned off on Main before the
        // result is checked, so it ends for success, error and needLogin alike.
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = userInfoRepository.userInfo()
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                checkResult(result,
                    success = {
                        emitUiState(model = it)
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

    fun putPersonInfo(map: Map<String, Any>) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = userInfoRepository.putPersonInfo(map)
            withContext(Dispatchers.Main) {
                // Only the success branch is handled here; errors take checkResult's defaults.
                checkResult(result, {
                    emitUiState(putInfoSuccess = true)
                })
            }
        }
    }

    fun putOrgInfo(map: Map<String, Any>) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = userInfoRepository.putOrgInfo(map)
            withContext(Dispatchers.Main) {
                checkResult(result, {
                    emitUiState(putInfoSuccess = true)
                })
            }
        }
    }

    fun uploadPortrait(portraitFile: File, profile_id: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Hashing runs inside the IO coroutine because it reads the whole file.
            val portraitMd5 = portraitFile.md5()
            val result = userInfoRepository.uploadPortrait(portraitMd5, profile_id)
            withContext(Dispatchers.Main) {
                checkResult(result, {
                    // The fixed licenseCode 6 marks this upload as a portrait, so observers can
                    // tell it apart from license uploads, which carry the caller's code (0 by
                    // default).
                    emitUiState(uploadInfo = it, licenseCode = 6)
                })
            }
        }
    }

    fun uploadLicense(licenseFile: File, type: Int, licenseCode: Int = 0, org: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val licenseMd5 = licenseFile.md5()
            val result = userInfoRepository.uploadLicense(licenseMd5, type, org)
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                checkResult(result, {
                    emitUiState(uploadInfo = it, licenseCode = licenseCode)
                })
            }
        }
    }

    private fun emitUiState(
        model: UserInfoModel? = null,
        putInfoSuccess: Boolean? = null,
        uploadInfo: UploadInfoModel? = null,
        licenseCode: Int? = null
    ) {
        // Builds a fresh model on every call, so any field not passed is null. After a portrait
        // upload, for example, userInfo and putInfoSuccess are null, and observers must check
        // which field is set.
        val updateModel = UserInfoUiModel(
            userInfo = model,
            putInfoSuccess = putInfoSuccess,
            uploadInfo = uploadInfo,
            licenseCode = licenseCode
        )
        _userInfoUiModel.value = updateModel
    }
}
