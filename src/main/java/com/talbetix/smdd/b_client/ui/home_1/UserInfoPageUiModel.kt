/*
 * Holds the home page's user state: click flags for four entry points, the user model, and the
 * bought, focus and income figures, all nullable.
 */
package com.talbetix.smdd.b_client.ui.home_1

import com.talbetix.smdd.b_client.data.model.UserInfoModel

data class UserInfoPageUiModel(
    var clickSubjectManage: Boolean? = null,
    var clickVideoManage: Boolean? = null,
    var clickStartLive: Boolean? = null,
    var clickDocsManage: Boolean? = null,
    var userInfoModel: UserInfoModel? = null,
    var boughtNum: Int? = null,
    var focusNum: Int? = null,
    var incomeNum: Double? = null
)
