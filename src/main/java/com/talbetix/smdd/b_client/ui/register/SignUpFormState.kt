package com.talbetix.smdd.b_client.ui.register

/**
 * Data validation state of the signup form.
 */
data class SignUpFormState(val isMobileValid: Boolean? = null,
                           val passwordError: String? = null,
                           val isDataValid: Boolean = false)
