/*
 * Holds one state of the add-video screen; every field defaults to null, meaning unset.
 */
package com.talbetix.smdd.b_client.ui.add_video

import com.talbetix.smdd.b_client.data.model.UploadInfoModel

data class AddVideoUiModel(val uploadInfoModel: UploadInfoModel? = null, val newTask: Boolean? = null,val addBtnEnable:Boolean? = null)
