/*
 * Holds one update for the change-password screen, where a null field leaves that view unchanged.
 */
package com.talbetix.smdd.b_client.ui.change_password

data class ChangePasswordUIModel(
    val changeSuccess: Boolean? = null,
    val oldPasswordError: String? = null,
    val newPasswordError: String? = null,
    val repeatNewPasswordError: String? = null,
    val dataValid : Boolean? = null
)
