/*
 * Home screen view model that runs three background jobs and reports their results: checking auth
 * status, checking for an upgrade, and downloading the upgrade. Repository calls run on the IO
 * dispatcher. The auth and upgrade checks then switch to Main and pass their results through
 * checkResult. Download progress instead arrives through the shared downloadListener callbacks.
 * Every screen update goes through emitUiState, so observers should read null fields as not part
 * of that update.
 */
package com.talbetix.smdd.b_client.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.model.UpgradeInfoModel
import com.talbetix.smdd.b_client.data.repository.UpgradeRepository
import com.talbetix.smdd.b_client.data.repository.UserAuthStatusRepository
import com.talbetix.smdd.b_client.http.DownloadListener
import com.talbetix.smdd.b_client.http.downloadListener
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.LogKt
import com.talbetix.smdd.b_client.utils.checkUpgrade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    private val userAuthStatusRepository: UserAuthStatusRepository,
    private val upgradeRepository: UpgradeRepository,
) : BaseViewModel() {

    private val _homeViewUiModel = MutableLiveData<HomeViewUiModel>()

    val homeViewUiModel : LiveData<HomeViewUiModel> get() = _homeViewUiModel

    fun userAuthStatus() {
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            val userAuthStatusResult = userAuthStatusRepository.userAuthStatus()
            withContext(Dispatchers.Main) {
                // Success clears loading, posts certified = true and sets
                // AccountManager.cert_status. Error hands the failure to the base state, and
                // needLogin raises the login flag instead.
                checkResult(userAuthStatusResult, success = {
                    emitBaseUiState(false)
                    emitUiState(true)
                    AccountManager.cert_status = true
                }, error = {
                   emitBaseUiState(false, it)
                }, needLogin = {
                    emitBaseUiState(false, needLogin = true)
                })
            }
        }
    }

    fun upgrade() {
        viewModelScope.launch(Dispatchers.IO) {
            val result =
                upgradeRepository.upgrade("1.0.16")
            withContext(Dispatchers.Main) {
                // A model is posted only when clientLatestVersion is non-null and checkUpgrade
                // accepts it. A null version posts nothing, and a rejected one is only logged.
                checkResult(result, success = {
                    val clientLatestVersion = it?.clientLatestVersion
                    clientLatestVersion?.let { newVersion ->
                        if (checkUpgrade(newVersion)) {
                            emitUiState(upgradeInfoModel = it)
                        } else {
                            LogKt.Log_e("不需要更新")
                        }
                    }
                })
            }
        }
    }

    fun download(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The listener goes in before the download starts, so its progress and completion reach it.
            downloadListener = object : DownloadListener{
                override fun progress(percent: Int) {
                    emitUiState(upgradeProgress = percent)
                }
                override fun complete() {
                    emitUiState(upgradeComplete = true)
                }
            }
            // downloadListener is a single shared variable, so starting another download replaces
            // the previous listener.
            upgradeRepository.downloadUpgrade(url)
        }
    }

    private fun emitUiState(certified :Boolean? = null, upgradeInfoModel: UpgradeInfoModel? = null, upgradeProgress: Int? = null, upgradeComplete: Boolean? = null) {
        // postValue lets IO-thread callbacks emit. If several posts land before the main thread
        // runs, only the last is delivered, so some progress percents may be skipped.
        _homeViewUiModel.postValue(HomeViewUiModel(certified, upgradeInfoModel, upgradeProgress, upgradeComplete))
    }

}
