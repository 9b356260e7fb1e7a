/*
 * Runs the settings screen's upgrade flow. upgrade() asks the repository on the IO dispatcher,
 * then on the main thread either posts the upgrade info or reports that no update is needed.
 * download(url) sets the shared downloadListener before starting the repository download, so
 * progress and completion become further posted models. All screen updates go through emitUiState
 * into one LiveData.
 */
package com.talbetix.smdd.b_client.ui.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.UpgradeInfoModel
import com.talbetix.smdd.b_client.data.repository.UpgradeRepository
import com.talbetix.smdd.b_client.http.DownloadListener
import com.talbetix.smdd.b_client.http.downloadListener
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.checkUpgrade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingViewModel constructor(private val upgradeRepository: UpgradeRepository) :
    BaseViewModel() {

    private val _settingViewUiModel = MutableLiveData<SettingViewUiModel>()
    val settingViewUiModel: LiveData<SettingViewUiModel> get() = _settingViewUiModel

    fun upgrade() {
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            // The same version literal is sent here and appended to the no-update message below.
            val result = upgradeRepository.upgrade("1.0.16")
            // 切换到 UI 线程并将结构暴露出去
            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                // If the data or its clientLatestVersion is null, nothing further is emitted;
                // loading has already been cleared.
                checkResult(result, success = { it ->
                    it?.let { info ->
                        info.clientLatestVersion?.let { u ->
                            if (checkUpgrade(u))
                                emitUiState(
                                    upgradeInfoModel = info
                                )
                            else
                                emitBaseUiState(
                                    showError = AppContext.getString(R.string.need_not_update) + "1.0.16"
                                )
                        }
                    }
                })
            }
        }
    }

    fun download(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Set before the download starts, so its first progress and completion are heard.
            downloadListener = object : DownloadListener {
                override fun progress(percent: Int) {
                    emitUiState(upgradeProgress = percent)
                }

                override fun complete() {
                    emitUiState(upgradeComplete = true)
                }
            }
            upgradeRepository.downloadUpgrade(url)
        }
    }

    /**
     * Fields not passed stay null, so each model carries one kind of update: a progress call of 42
     * yields (null, 42, null).
     */
    private fun emitUiState(
        upgradeInfoModel: UpgradeInfoModel? = null,
        upgradeProgress: Int? = null,
        upgradeComplete: Boolean? = null,
    ) {
        val uiModel = SettingViewUiModel(
            upgradeInfoModel,
            upgradeProgress,
            upgradeComplete,
        )
        // postValue lets the download callbacks post from a background thread; posts made before
        // the main thread runs may be merged, so observers can miss some percentages.
        _settingViewUiModel.postValue(uiModel)
    }


}
