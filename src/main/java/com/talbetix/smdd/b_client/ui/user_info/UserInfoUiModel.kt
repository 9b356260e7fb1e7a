/*
 * Holds optional user-screen state: the profile, the basic-info upload outcome, the document
 * upload model and the qualification level, each null until set.
 */
package com.talbetix.smdd.b_client.ui.user_info

import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.data.model.UserInfoModel

data class UserInfoUiModel(
    //个人信息
    var userInfo: UserInfoModel? =null,
    //上传个人头像和年龄性别等基本信息
    var putInfoSuccess: Boolean? = null,
    //上传个人证件的模型
    var uploadInfo: UploadInfoModel? = null,
    //资质等级
    var licenseCode: Int? = null

)
