package com.talbetix.smdd.b_client.ui.find_password

/**
 * Data validation state of the find password form.
 */
data class FindPasswordFormState(
    val isMobileValid: Boolean? = null,
    val passwordError: String? = null,
    val isDataValid: Boolean = false
)
