package com.talbetix.smdd.b_client.ui.login

/**
 * UI state of the login screen: progress, error message, login result and login button state.
 */

data class LoginUiModel(
    val showProgress: Boolean,
    val showError: String?,
    val loginSuccess: Boolean?,
    val enableLoginButton: Boolean
)
