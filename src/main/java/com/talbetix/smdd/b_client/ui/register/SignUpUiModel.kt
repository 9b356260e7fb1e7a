/*
 * Carries the SMS-send and sign-up outcomes; a null flag means not set.
 */
package com.talbetix.smdd.b_client.ui.register

data class SignUpUiModel(
    val sendSMSSuccess: Boolean?,
    val signUpSuccess: Boolean?,

    )
