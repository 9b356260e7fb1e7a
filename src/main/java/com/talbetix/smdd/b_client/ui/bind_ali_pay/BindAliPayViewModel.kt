/*
 * Drives Alipay account binding: aliAuth starts the SDK authorization, userInfo exchanges the auth
 * code for account details, and confirm completes the binding through BindAliPayRepository. Each
 * repository call runs on the IO dispatcher between a loading-on and a loading-off emission.
 * Results reach the view as BindAliUiModel snapshots through bindAliPayState.
 */
package com.talbetix.smdd.b_client.ui.bind_ali_pay

import android.app.Activity
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alipay.sdk.app.OpenAuthTask
import com.talbetix.smdd.b_client.data.model.AliPayInfoModel
import com.talbetix.smdd.b_client.data.repository.BindAliPayRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BindAliPayViewModel(private val bindAliPayRepository: BindAliPayRepository) : BaseViewModel() {

    private val _bindAliPayState = MutableLiveData<BindAliUiModel>()

    val bindAliPayState: LiveData<BindAliUiModel>
        get() = _bindAliPayState

    /**
     * Builds the authorization URL and starts the SDK task. The outcome arrives only through the
     * supplied callback, so the caller must pass the returned auth code on to userInfo.
     */
    fun aliAuth(activity: Activity, callback: OpenAuthTask.Callback) {
        // The state value is the current millisecond timestamp, Base64-encoded below;
        // String.format with no specifiers leaves it unchanged.
        var strInfo: String = String.format(System.currentTimeMillis().toString())
        strInfo = Base64.encodeToString(
            strInfo.toByteArray(),
            Base64.DEFAULT
        )

        val authType = HashMap<String, String>()
        authType["url"] =
            ("https://authweb.alipay.com/auth?" +
                    "auth_type=PURE_OAUTH_SDK" +
                    "&app_id=" + "YOUR_ALIPAY_APP_ID" +
                    "&scope=auth_user" + "&state="
                    + strInfo)
        val authTask = OpenAuthTask(activity)
        authTask.execute(
            "com.talbetix.b_client.ali",
            OpenAuthTask.BizType.AccountAuth,
            authType,
            callback,
            true
        )
    }

    fun userInfo(auth_code: String) {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = bindAliPayRepository.aliPayInfo(auth_code)
            // Switches back to Main because LiveData.value may only be set on the main thread.
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)

                checkResult(result, {
                    emitUiState(it)
                })
            }
        }
    }

    fun confirm() {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = bindAliPayRepository.confirmInfo()
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)

                checkResult(result, {
                    emitUiState(confirmSuccess = true)
                })
            }
        }
    }

    /**
     * Each call replaces the whole state, so any argument left out becomes null: a confirm
     * emission carries no account info.
     */
    fun emitUiState(aliPayInfoModel: AliPayInfoModel? = null, confirmSuccess: Boolean? = null) {
        _bindAliPayState.value = BindAliUiModel(aliPayInfoModel, confirmSuccess)
    }
}
