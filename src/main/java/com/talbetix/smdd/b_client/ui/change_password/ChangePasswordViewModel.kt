/*
 * Validates the three change-password inputs and submits the change, reporting every outcome
 * through a single LiveData of ChangePasswordUIModel. checkData runs its checks in a fixed order
 * and emits only the first failure, or dataValid = true when all checks pass. changePassword is
 * separate and does not call checkData: it encodes both passwords off the main thread, sends them
 * through the repository, and handles the result back on the main thread. Every emission goes
 * through emitUiState, so each new state replaces the previous one wholesale.
 */
package com.talbetix.smdd.b_client.ui.change_password

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.repository.ResetPasswordRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.encodePwd
import com.talbetix.smdd.b_client.utils.isPasswordValid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangePasswordViewModel(
    private val resetPasswordRepository: ResetPasswordRepository
) : BaseViewModel() {

    /**
     * Written only inside this class; views observe the read-only changePasswordUiState below.
     */
    private val _changePasswordUiState = MutableLiveData<ChangePasswordUIModel>()
    val changePasswordUiState: LiveData<ChangePasswordUIModel> = _changePasswordUiState

    /**
     * Checks stop at the first failure, so each emitted state carries at most one error; for
     * example, with a mismatched repeat and a new password equal to the old one, only the mismatch
     * is reported because it is tested first.
     */
    fun checkData(oldPassword: String, newPassword: String, repeatNewPassword: String) {
        if (oldPassword.isEmpty()) {
            emitUiState(
                dataValid = false,
                oldPasswordError = AppContext.getString(R.string.old_password_empty)
            )
        } else if (!isPasswordValid(oldPassword)) {
            emitUiState(
                dataValid = false,
                oldPasswordError = AppContext.getString(R.string.password_incorrect)
            )
        } else if (newPassword.isEmpty()) {
            emitUiState(
                dataValid = false,
                newPasswordError = AppContext.getString(R.string.new_password_empty)
            )
        } else if (!isPasswordValid(newPassword)) {
            emitUiState(
                dataValid = false,
                newPasswordError = AppContext.getString(R.string.password_incorrect)
            )
        } else if (repeatNewPassword.isEmpty()) {
            emitUiState(
                dataValid = false,
                repeatNewPasswordError = AppContext.getString(R.string.repeat_password_empty)
            )
        } else if (newPassword != repeatNewPassword) {
            emitUiState(
                dataValid = false,
                repeatNewPasswordError = AppContext.getString(R.string.password_unequals)
            )
        } else if (newPassword == oldPassword) {
            emitUiState(
                dataValid = false,
                newPasswordError = AppContext.getString(R.string.new_password_error)
            )
        } else {
            emitUiState(dataValid = true)
        }
    }

    /**
     * The loading flag set here is cleared only inside the Main block, after the repository call
     * has returned.
     */
    fun changePassword(oldPassword: String, newPassword: String) {
        emitBaseUiState(true)

        viewModelScope.launch(Dispatchers.IO) {
            // Both passwords are encoded with the current AccountManager.username, and a null
            // encoding is sent as an empty string.
            val oldPasswordEncrypt = encodePwd(AccountManager.username, oldPassword) ?: ""
            val newPasswordEncrypt = encodePwd(AccountManager.username, newPassword) ?: ""

            val result = resetPasswordRepository.changePassword(oldPasswordEncrypt, newPasswordEncrypt)

            // LiveData.value may only be set on the main thread, so the result is handled after
            // switching back from IO.
            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                // checkResult receives the success branch as a lambda, and only that branch emits
                // changeSuccess.
                checkResult(result, {
                    emitUiState(changeSuccess = true)
                })
            }
        }
    }

    /**
     * Builds a fresh model from the arguments, so any field not passed becomes null and earlier
     * errors are cleared; the model's constructor takes dataValid last.
     */
    fun emitUiState(
        changeSuccess: Boolean? = null,
        dataValid: Boolean? = null,
        oldPasswordError: String? = null,
        newPasswordError: String? = null,
        repeatNewPasswordError: String? = null
    ) {
        val changePasswordUIModel = ChangePasswordUIModel(
            changeSuccess,
            oldPasswordError,
            newPasswordError,
            repeatNewPasswordError,
            dataValid
        )
        _changePasswordUiState.value = changePasswordUIModel
    }

}
