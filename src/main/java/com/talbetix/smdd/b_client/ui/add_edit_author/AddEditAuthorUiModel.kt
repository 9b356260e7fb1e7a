package com.talbetix.smdd.b_client.ui.add_edit_author

import com.talbetix.smdd.b_client.data.model.UploadInfoModel

/**
 * Description  负责处理添加教师的UI逻辑的Model(处理讲师上传头像后回调后续数据保存)
 */
data class AddEditAuthorUiModel(val uploadInfoModel: UploadInfoModel? = null)
