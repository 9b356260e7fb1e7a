/*
 * Drives a password reset form that sends an SMS code and then resets the password. Input is
 * checked through the form state, and request progress is reported through the ui models.
 * isSendSms gates the form: it becomes true only after sendSMS succeeds, so
 * findPasswordDataChanged reports invalid data until a code was sent. Both network calls run on
 * the IO dispatcher and post results on Main. Every update to the ui models goes through
 * emitUiState.
 */
package com.talbetix.smdd.b_client.ui.find_password

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.repository.ResetPasswordRepository
import com.talbetix.smdd.b_client.data.repository.SendSMSRepository
import com.talbetix.smdd.b_client.ui._base.BaseUiModel
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.countryCode
import com.talbetix.smdd.b_client.utils.encodePwd
import com.talbetix.smdd.b_client.utils.isMobileValid
import com.talbetix.smdd.b_client.utils.isPasswordValid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FindPasswordViewModel(
    private val sendSMSRepository: SendSMSRepository,
    private val resetPasswordRepository: ResetPasswordRepository
) : BaseViewModel() {

    private val _findPasswordForm = MutableLiveData<FindPasswordFormState>()
    val findPasswordForm: LiveData<FindPasswordFormState> = _findPasswordForm

    /**
     * Written only by the sendSMS success callback here, and never reset to false within this
     * class.
     */
    var isSendSms = false

    /**
     * Used by isMobileValid for validation, and converted through countryCode for both requests.
     */
    var country = AppContext.getString(R.string.China)

    private val _findPasswordUiModel = MutableLiveData<FindPasswordUiModel>()

    val findPasswordUiModel: LiveData<FindPasswordUiModel> = _findPasswordUiModel

    /**
     * Reports only mobile validity; the other fields keep their default values.
     */
    fun phoneNumDataChange(mobile: String) {
        _findPasswordForm.value =
            FindPasswordFormState(isMobileValid = isMobileValid(mobile, country))
    }

    fun findPasswordDataChanged(
        mobile: String,
        smsCode: String,
        password: String,
        passwordRepeat: String
    ) {
        // Checks run in a fixed order and stop at the first failure. Only a failed password check
        // fills passwordError; every other failure sets just isDataValid = false.
        if (!isMobileValid(mobile, country)) {
            Log.e("---", "isMobileValid")
            _findPasswordForm.value =
                FindPasswordFormState(isDataValid = false)
            return
        }

        if (!isSendSms) {
            Log.e("---", "sendSMSSuccess")
            _findPasswordForm.value =
                FindPasswordFormState(isDataValid = false)
            return
        }

        // Any code shorter than six characters is rejected, including an empty one. Longer codes
        // pass.
        if (smsCode.isEmpty() || smsCode.length < 6) {
            Log.e("---", "smsCodeEmpty")
            _findPasswordForm.value =
                FindPasswordFormState(isDataValid = false)
            return
        }

        if (!isPasswordValid(password)) {
            Log.e("---", "PasswordNotValid")
            _findPasswordForm.value =
                FindPasswordFormState(passwordError = AppContext.getString(R.string.password_incorrect), isDataValid = false)
            return
        }

        if (password != passwordRepeat) {
            _findPasswordForm.value =
                FindPasswordFormState(isDataValid = false)
            Log.e("---", "password != passwordRepeat")
            return
        }
        _findPasswordForm.value =
            FindPasswordFormState(isDataValid = true)
    }

    fun sendSMS(mobile: String) {
        // A blank number returns without emitting any loading state.
        if (mobile.isBlank()) return
        emitUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = sendSMSRepository.sendSMS(mobile, 1, countryCode(country))
            // LiveData.value must be set on the main thread, which is why checkResult's callbacks
            // run inside Main.
            withContext(Dispatchers.Main) {
                checkResult(result, {
                    isSendSms = true
                    emitUiState(showLoading = false, sendSMSSuccess = true)
                }, {
                    emitUiState(showLoading = false, showError = it)
                })
            }
        }
    }

    fun findPassword(mobile: String, code: String, password: String) {
        emitUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = resetPasswordRepository.resetPassword(mobile, code, encodePwd(mobile, password) ?: "", countryCode(country))

            withContext(Dispatchers.Main){
                checkResult(result, {
                    emitUiState(showLoading = false, findPasswordSuccess = true)
                }, {
                    emitUiState(showLoading = false, showError = it)
                })
            }
        }
    }

    /**
     * Each call replaces both models at once, so flags that are not passed revert to their
     * defaults. For example, emitUiState(showLoading = true) yields BaseUiModel(true, null, false,
     * false, false, null) and FindPasswordUiModel(null, null), which clears any earlier success
     * flag.
     */
    private fun emitUiState(
        showLoading: Boolean = false,
        showError: String? = null,
        isRefresh: Boolean = false,
        loadMore: Boolean = false,
        showEnd: Boolean = false,
        sendSMSSuccess: Boolean? = null,
        findPasswordSuccess: Boolean? = null
    ) {
        val uiModel = BaseUiModel(showLoading, showError, isRefresh, loadMore, showEnd, null)
        _baseUiState.value = uiModel

        val findPasswordUiModel = FindPasswordUiModel(
            sendSMSSuccess = sendSMSSuccess,
            findPasswordSuccess = findPasswordSuccess
        )

        _findPasswordUiModel.value = findPasswordUiModel
    }

}
