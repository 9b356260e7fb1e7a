/*
 * Base view model holding one LiveData of UI state that BaseVMFragment observes, plus a helper
 * that routes a Result to success, error or login handling.
 */
package com.talbetix.smdd.b_client.ui._base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.utils.LogKt

open class BaseViewModel : ViewModel() {

    protected val _baseUiState = MutableLiveData<BaseUiModel>()

    val baseUiState: LiveData<BaseUiModel> get() = _baseUiState

    protected fun emitBaseUiState(
        showLoading: Boolean = false,
        showError: String? = null,
        isRefresh: Boolean = false,
        loadMore: Boolean = false,
        showEnd: Boolean = false,
        needLogin: Boolean? = null
    ) {
        LogKt.Log_e(showError.toString())
        // Every field not passed returns to its default, so emitting only an error also sets
        // showLoading to false and hides the loading dialog.
        val uiModel = BaseUiModel(
            showLoading,
            showError,
            isRefresh,
            loadMore,
            showEnd,
            needLogin
        )
        // setValue must be called on the main thread.
        _baseUiState.value = uiModel
    }

    fun <T> checkResult(
        result: Result<T>,
        success: (T) -> Unit,
        error: (String?) -> Unit = {
            emitBaseUiState(showError = it)
        },
        needLogin: (() -> Unit)? = {
            emitBaseUiState(needLogin = true)
        }
    ) {
        if (result is Result.Success) {
            success(result.data)
        } else if (result is Result.Error) {
            // A 401 code goes only to needLogin, which by default emits needLogin = true; passing
            // null drops it. Other errors are logged and passed to error, which by default shows
            // the message.
            if(result.exception.code==401){
                needLogin?.invoke()
            }else{
                LogKt.Log_e(result.exception.msg?:"")
                error(result.exception.msg)
            }
        }
    }


}
