/*
 * Holds one settings-screen update; a null field means that kind of update is absent.
 */
package com.talbetix.smdd.b_client.ui.setting

import com.talbetix.smdd.b_client.data.model.UpgradeInfoModel

data class SettingViewUiModel(
    val upgradeInfoModel: UpgradeInfoModel? = null,
    val upgradeProgress: Int? = null,
    val upgradeComplete: Boolean? = null,
)
