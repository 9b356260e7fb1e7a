/*
 * Results of the SMS send and the reset; any non-null flag triggers the activity.
 */
package com.talbetix.smdd.b_client.ui.find_password

data class FindPasswordUiModel(
    var sendSMSSuccess: Boolean? = null,
    var findPasswordSuccess: Boolean? = null
)
