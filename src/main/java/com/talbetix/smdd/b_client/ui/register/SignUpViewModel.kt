/*
 * Backs the sign-up screen: it checks the phone number, SMS code and passwords into signUpForm and
 * runs the SMS and registration requests. Requests run on the IO dispatcher and switch to Main
 * before setting LiveData, which must be set on the main thread. Outcomes go to signUpUiModel, and
 * form validation reads that model back, so the full check emits only after a successful SMS send.
 * Loading is shown through emitBaseUiState when a request starts, and cleared when the request is
 * skipped or answered.
 */
package com.talbetix.smdd.b_client.ui.register

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.repository.SendSMSRepository
import com.talbetix.smdd.b_client.data.repository.SignUpRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.countryCode
import com.talbetix.smdd.b_client.utils.encodePwd
import com.talbetix.smdd.b_client.utils.isMobileValid
import com.talbetix.smdd.b_client.utils.isPasswordValid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignUpViewModel(
    private val sendSMSRepository: SendSMSRepository,
    private val signUpRepository: SignUpRepository
) :
    BaseViewModel() {


    private val _signUpForm = MutableLiveData<SignUpFormState>()
    val signUpForm: LiveData<SignUpFormState> = _signUpForm
    /**
     * Chosen country name, defaulting to the China string resource; it feeds both number
     * validation and countryCode for requests.
     */
    var country: String = AppContext.getString(R.string.China)


    private val _signUpUiModel = MutableLiveData<SignUpUiModel>()
    val signUpUiModel: LiveData<SignUpUiModel>
        get() = _signUpUiModel


    /**
     * 登录账号手机号变化
     */
    fun phoneNumDataChange(mobile: String) {
        // Emits a state carrying only the mobile check, which replaces any earlier full-form
        // result.
        _signUpForm.value = SignUpFormState(
            isMobileValid = isMobileValid(mobile, country)
        )
    }


    /**
     * 密码框有变化，判断是否合法
     */
    fun signUpDataChanged(mobile: String, smsCode: String, password: String, passwordRepeat: String) {

        // An invalid number, or no successful SMS send, emits nothing, so the last emitted form
        // state stays.
        if (isMobileValid(mobile, country)) {
            // Reads the current model; after emitUiState(signUpSuccess = true) this flag is null,
            // so later checks emit nothing.
            if (_signUpUiModel.value?.sendSMSSuccess == true) {
                // The code needs at least 6 characters: "12345" fails and "123456" passes; the
                // length test alone already rejects empty input.
                if (smsCode.isNotEmpty() && smsCode.length >= 6) {
                    if (isPasswordValid(password)) {
                        if (password == passwordRepeat) {
                            _signUpForm.value = SignUpFormState(
                                isDataValid = true
                            )
                        } else {
                            Log.e("---","password != passwordRepeat")
                            _signUpForm.value = SignUpFormState(
                                isDataValid = false
                            )
                        }
                    } else {
                        Log.e("---","PasswordNotValid")
                        // Only the invalid-password branch attaches an error message; the other
                        // failures just mark the data invalid.
                        _signUpForm.value = SignUpFormState(
                            passwordError = AppContext.getString(R.string.password_incorrect),
                            isDataValid = false
                        )
                    }
                } else {
                    Log.e("---","smsCodeEmpty")
                    _signUpForm.value = SignUpFormState(
                        isDataValid = false
                    )
                }
            }
        }

    }

    fun sendSMS(mobile: String) {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            // A blank number sends no request; only the loading dialog is closed.
            if (mobile.isBlank()) {
                withContext(Dispatchers.Main) { emitBaseUiState(showLoading = false) }
                return@launch
            }
            // The country name is converted to a code through countryCode before the call; the
            // second argument is passed as 0.
            val result = sendSMSRepository.sendSMS(mobile, 0, countryCode(country))

            withContext(Dispatchers.Main) {
                checkResult(result, {
                    emitBaseUiState(false)
                    emitUiState(sendSMSSuccess = true)
                }, { msg -> emitBaseUiState(false, msg) })
            }
        }
    }

    fun signUp(mobile: String, code: String, password: String) {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            if (mobile.isBlank()) {
                withContext(Dispatchers.Main) { emitBaseUiState(showLoading = false) }
                return@launch
            }
            // The repository receives encodePwd(mobile, password), not the password argument
            // itself.
            val result =
                signUpRepository.signUp(mobile, code, encodePwd(mobile, password), countryCode(country))
            withContext(Dispatchers.Main) {
                checkResult(result, {
                    emitBaseUiState(false)
                    emitUiState(signUpSuccess = true)
                }, { msg -> emitBaseUiState(false, msg) })
            }
        }
    }

    /**
     * Builds a fresh model each time, so any flag not given becomes null; sendSMSSuccess = true
     * alone clears signUpSuccess.
     */
    private fun emitUiState(sendSMSSuccess: Boolean? = null, signUpSuccess: Boolean? = null) {
        val uiModel = SignUpUiModel(
            sendSMSSuccess = sendSMSSuccess,
            signUpSuccess = signUpSuccess,
        )
        _signUpUiModel.value = uiModel


    }

}
