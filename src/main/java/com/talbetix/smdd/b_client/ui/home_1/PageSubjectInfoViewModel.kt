/*
 * Backs the user subject info page. getUserSubjectInfo fetches four items from
 * UserSubjectInfoRepository on the IO dispatcher: profile, income, follower count and purchases.
 * It then checks each result on the main thread and publishes one UserInfoPageUiModel with the
 * combined figures. userAuthStatus queries UserAuthStatusRepository and, on success, publishes a
 * model with a single click flag set, chosen by the type code. Each model is built fresh by
 * emitUiState, so any field not passed is null rather than carried over from the previous
 * emission.
 */
package com.talbetix.smdd.b_client.ui.home_1

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.model.UserFocusModel
import com.talbetix.smdd.b_client.data.model.UserIncomeModel
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.data.model.UserPurchasesModel
import com.talbetix.smdd.b_client.data.repository.UserAuthStatusRepository
import com.talbetix.smdd.b_client.data.repository.UserSubjectInfoRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.LogKt.Log_e
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PageSubjectInfoViewModel(
    private val userSubjectInfoRepository: UserSubjectInfoRepository,
    private val userAuthStatusRepository: UserAuthStatusRepository,
) : BaseViewModel() {
    /**
     * Written only by emitUiState; observers read it through userInfoPageUiModel.
     */
    private val _userInfoPageUiModel = MutableLiveData<UserInfoPageUiModel>()
    val userInfoPageUiModel: LiveData<UserInfoPageUiModel>
        get() = _userInfoPageUiModel

    // Null until the user-info request has succeeded.
    var userInfoModel: UserInfoModel? = null

    fun getUserSubjectInfo() {
        emitBaseUiState(showLoading = true)

        // The four repository calls run one after another in this coroutine, not in parallel, so
        // the total wait is the sum of all four.
        viewModelScope.launch(Dispatchers.IO) {

            val userInfo = userSubjectInfoRepository.userInfo()
            val userIncome = userSubjectInfoRepository.userIncome()
            val userFocusNum = userSubjectInfoRepository.userFocusNum()
            val userPurchases = userSubjectInfoRepository.userPurchases()

            // Results are handled on Main because emitUiState sets LiveData.value, which must be
            // called on the main thread.
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)

                // Each local keeps a successful payload and stays null if its request failed or
                // needed login.
                var _userInfoModel: UserInfoModel? = null
                var userIncomeModel: UserIncomeModel? = null
                var userFocusNumModel: UserFocusModel? = null
                var userPurchasesModel: UserPurchasesModel? = null


                checkResult(userInfo, success = {
                        // 获取用户信息
                        _userInfoModel = it
                          if (it != null) {
                            // The field is assigned only on success with a non-null model, so a
                            // failed refresh leaves the previously loaded user info in place.
                            userInfoModel = it
                        }
                    }, error = {
                            Log_e(it.toString())
                            emitBaseUiState(showError = it)
                    }, needLogin = {
                        emitBaseUiState(needLogin = true)
                    }
                )

                // Each request reports its own failure, so several failing calls emit several
                // showError or needLogin states in a row.
                checkResult(userIncome, success = {
                    userIncomeModel = it
                }, error = {
                    emitBaseUiState(showError = it)
                    Log_e(it.toString())
                }, needLogin = {
                    emitBaseUiState(needLogin = true)
                })


                checkResult(userFocusNum, success = {
                    userFocusNumModel = it
                }, error = {
                    emitBaseUiState(showError = it)
                    Log_e(it.toString())
                }, needLogin = {
                    emitBaseUiState(needLogin = true)
                })


                checkResult(userPurchases, success = {
                    userPurchasesModel = it
                }, error = {
                    emitBaseUiState(showError = it)
                    Log_e(it.toString())
                }, needLogin = {
                    emitBaseUiState(needLogin = true)
                })

                // Failed parts fall back to zero. For example, if income fails but purchases
                // returns a count of 3, then incomeNum is 0.0 and boughtNum is 3.
                val incomeNum = userIncomeModel?.total ?: 0.0
                val boughtNum = userPurchasesModel?.count ?: 0
                val focusNum = userFocusNumModel?.follower_count ?: 0

                // This is emitted even when all four requests fail, giving a null userInfoModel
                // and zero counts.
                emitUiState(
                    userInfoModel = _userInfoModel,
                    incomeNum = incomeNum,
                    boughtNum = boughtNum,
                    focusNum = focusNum,
                )
            }
        }
    }

    /*
    *  查询实名认证接口
    * type:
    * 1-点击视频管理
    * 2-点击课题管理
    * 3-点击开始直播
    * 4-点击资料管理
    *
    */
    fun userAuthStatus(type: Int) {
        // Loading is cleared in every branch of checkResult below, since no later step resets it.
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val userAuthStatus = userAuthStatusRepository.userAuthStatus()
            withContext(Dispatchers.Main) {

                // On success, cert_status is set to true before the click flag is chosen.
                checkResult(userAuthStatus, success = {
                    emitBaseUiState(showLoading = false)
                    AccountManager.cert_status = true
                    when (type) {
                        // Type codes other than 1 to 4 only clear loading and set cert_status; no
                        // UI model is emitted.
                        1 -> emitUiState(clickVideoManage = true)
                        2 -> emitUiState(clickSubjectManage = true)
                        3 -> emitUiState(clickStartLive = true)
                        4 -> emitUiState(clickDocsManage = true)
                    }

                }, error = {
                    emitBaseUiState(showLoading = false, showError = it)
                }, needLogin = {
                    emitBaseUiState(showLoading = false, needLogin = true)
                })
            }
        }
    }

    /**
     * All parameters default to null so each caller sets only the fields relevant to its event.
     */
    private fun emitUiState(
        clickSubjectManage: Boolean? = null,
        clickVideoManage: Boolean? = null,
        clickStartLive: Boolean? = null,
        clickDocsManage: Boolean? = null,
        userInfoModel: UserInfoModel? = null,
        boughtNum: Int? = null,
        focusNum: Int? = null,
        incomeNum: Double? = null

    ) {
        val uiModel = UserInfoPageUiModel(
            clickSubjectManage = clickSubjectManage,
            clickVideoManage = clickVideoManage,
            clickStartLive = clickStartLive,
            clickDocsManage = clickDocsManage,
            userInfoModel = userInfoModel,
            boughtNum = boughtNum,
            focusNum = focusNum,
            incomeNum = incomeNum,
        )
        // Both callers invoke this inside withContext(Dispatchers.Main), which satisfies
        // LiveData's main-thread rule for value.
        _userInfoPageUiModel.value = uiModel
    }
}
