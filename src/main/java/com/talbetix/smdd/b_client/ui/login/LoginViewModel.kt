/*
 * Backs the login screen. loginDataChanged turns the typed number and password into a
 * LoginFormState. login sends the credentials through LoginRepository and reports progress,
 * success or an error as a LoginUiModel. On success the reply is copied into AccountManager before
 * the success state is emitted, so uiState observers can already read the account.
 */
package com.talbetix.smdd.b_client.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.bindAccount
import com.talbetix.smdd.b_client.data.repository.LoginRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.countryCode
import com.talbetix.smdd.b_client.utils.encodePwd
import com.talbetix.smdd.b_client.utils.isMobileValid
import com.talbetix.smdd.b_client.utils.isPasswordValid

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel(private val loginRepository: LoginRepository) : BaseViewModel() {
    /**
     * Holds the country as a display string. Both isMobileValid and countryCode read it, so
     * changing it changes both the validation and the request.
     */
    var country = AppContext.getString(R.string.China)

    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> get() = _loginForm
    private val _uiState = MutableLiveData<LoginUiModel>()
    val uiState: LiveData<LoginUiModel> get() = _uiState

    /**
     * The checks run in order and stop at the first failure, so only one error shows at a time.
     * For example, a bad number together with a bad password yields only usernameError.
     */
    fun loginDataChanged(username: String, password: String) {
        if (!isMobileValid(username, country)) {
            _loginForm.value = LoginFormState(usernameError = R.string.invalid_username)
        } else if (!isPasswordValid(password)) {
            _loginForm.value = LoginFormState(passwordError = R.string.invalid_password)
        } else {
            _loginForm.value = LoginFormState(isDataValid = true)
        }
    }

    fun login(mobile: String, password: String) {
        // Blank mobile or password sends no request (and shows no progress).
        if (mobile.isBlank() || password.isBlank()) return
        // Passing only showProgress leaves enableLoginButton false, so the button stays disabled
        // until a reply arrives.
        emitUiState(showProgress = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = loginRepository.login(mobile, encodePwd(mobile, password), countryCode(country))
            // A LiveData value may only be set on the main thread, so the result is handled on
            // Main after the IO call.
            withContext(Dispatchers.Main) {
                checkResult(result, { data ->
                    data?.run {
                        AccountManager.userId = userId ?: ""
                        AccountManager.username = username ?: ""
                        AccountManager.info_status = status
                        AccountManager.isLogin = true
                        bindAccount(userId)
                    }
                    emitUiState(showSuccess = true, enableLoginButton = true)
                }, { message ->
                    emitUiState(showError = message, enableLoginButton = true)
                })
            }
        }
    }

    /**
     * Each call builds a whole new LoginUiModel, so any flag not passed falls back to its default.
     * Success and error states therefore also clear showProgress.
     */
    private fun emitUiState(
        showProgress: Boolean = false,
        showError: String? = null,
        showSuccess: Boolean? = null,
        enableLoginButton: Boolean = false
    ) {
        LoginUiModel(showProgress, showError, showSuccess, enableLoginButton).let {
            _uiState.value = it
        }
    }
}
