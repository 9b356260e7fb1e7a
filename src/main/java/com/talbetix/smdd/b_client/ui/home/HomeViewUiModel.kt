/*
 * Home screen state, where every field defaults to null and only certified can be changed after
 * construction.
 */
package com.talbetix.smdd.b_client.ui.home

import com.talbetix.smdd.b_client.data.model.UpgradeInfoModel

data class HomeViewUiModel(
    var certified: Boolean? = null,
    val upgradeInfoModel: UpgradeInfoModel? = null,
    val upgradeProgress: Int? = null,
    val upgradeComplete: Boolean? = null
)
