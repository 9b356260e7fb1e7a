/*
 * Runs the settings screen: it fills in the version text and cache size, and its click methods
 * open other screens. Logout and cache clearing each ask for confirmation first. A confirmed
 * logout reaches onClick, which clears the cookie, calls unBind and opens the login screen. A
 * confirmed cache clear is posted to handler, which then gets message 101, shows a toast and calls
 * setCache to refresh the size. The upgrade banner is shown, updated with progress, and switched
 * to an install button as settingViewUiModel emits upgradeInfoModel, upgradeProgress and
 * upgradeComplete.
 */
package com.talbetix.smdd.b_client.ui.setting

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.unBind
import com.talbetix.smdd.b_client.http.clearCookie
import com.talbetix.smdd.b_client.profile.upgradeApkFile
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.change_password.ChangePasswordActivity
import com.talbetix.smdd.b_client.ui.code_manager.ShareManagerActivity
import com.talbetix.smdd.b_client.ui.feedback.FeedbackActivity
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.message.MessageActivity
import com.talbetix.smdd.b_client.ui.protocol.ProtocolActivity
import com.talbetix.smdd.b_client.utils.ClearCacheUtil
import com.talbetix.smdd.b_client.utils.InstallApkKtx

class SettingActivity :
    BaseVMActivity<SettingViewModel>(),
    DialogInterface.OnClickListener {

    companion object {
        /**
         * Returns the explicit Intent other screens use to open this activity; the caller still
         * has to pass it to startActivity.
         */
        fun intentFor(context: Context): Intent {
            return Intent(context, SettingActivity::class.java)
        }
    }

    /**
     * Built once, on the first logout click. The activity is the listener for both buttons, so
     * onClick has to tell them apart by the which value.
     */
    private val logoutAlert: AlertDialog.Builder by lazy {
        AlertDialog
            .Builder(this)
            .apply { setTitle(getString(R.string.logout_)) }
            .apply { setMessage(getString(R.string.sure_logout)) }
            .apply {
                setPositiveButton(
                    getString(R.string.confirm),
                    this@SettingActivity
                )
            }
            .apply { setNegativeButton(getString(R.string.cancel), this@SettingActivity) }
    }

    /**
     * Built once and reused. clearCache sets a fresh message on this builder before each show, so
     * the size in the prompt is current.
     */
    private val clearCacheAlertDialog: AlertDialog.Builder by lazy {
        AlertDialog
            .Builder(this)
            .apply { setTitle(getString(R.string.clean_data)) }
            .apply { setNegativeButton(getString(R.string.cancel), { _, _ -> }) }
            .apply {
                // The clearing is posted to handler rather than done inside the click. The result
                // returns through message 101, so the toast and size refresh happen after the
                // clear.
                this.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                    handler.post {
                        val msg = handler.obtainMessage()
                        // The handler callback reacts only to 101, so changing this value on one
                        // side alone would skip the toast and the refresh.
                        msg.what = 101
                        msg.obj = ClearCacheUtil.clearAllCache()
                        handler.sendMessage(msg)
                    }
                }
            }
    }

    override fun getLayoutResId(): Int = R.layout.activity_setting
    override fun providerVMClass(): Class<SettingViewModel>? = SettingViewModel::class.java


    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.setting)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.version_text_view).text =
            "V1.0.16"
        setCache()
        // Closing only hides the banner. startObserve hides this close icon when requireUpdate is
        // true, so a required update cannot be dismissed.
        findViewById<ImageView>(R.id.upgrade_close).setOnClickListener {
            findViewById<View>(R.id.upgrade_layout).visibility = View.GONE
        }
    }

    fun logout(view: View) {
        logoutAlert.show()
    }

    fun changePassword(view: View) {
        startActivity(ChangePasswordActivity.intentFor(this))
    }

    @SuppressLint("SetTextI18n")
    override fun startObserve() {
        super.startObserve()

        // One emission may carry several of these fields, and they are applied in this order. If
        // progress and complete are both set, the button ends up showing the install text.
        mViewModel.settingViewUiModel.observe(this, Observer {
            it.upgradeInfoModel?.let { upgradeInfoModel ->
                findViewById<View>(R.id.upgrade_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.upgrade_content).text =
                    upgradeInfoModel.clientDescription
                // apkSize is divided by 1000 and labelled M; for example, 15360 shows as 15.36M.
                findViewById<Button>(R.id.upgrade_btn).text =getString(R.string.upgrade_immediately)+ "（${upgradeInfoModel.apkSize.toFloat() / 1000}M)"
                findViewById<ImageView>(R.id.upgrade_close).visibility =
                    if (upgradeInfoModel.requireUpdate) View.GONE else View.VISIBLE
                findViewById<Button>(R.id.upgrade_btn).setOnClickListener {
                    // This download listener stays in place until upgradeComplete replaces it with
                    // the install action.
                    mViewModel.download(upgradeInfoModel.apkDownalodUrl)
                }
            }
            it.upgradeProgress?.let { progress ->
                findViewById<Button>(R.id.upgrade_btn).text = "$progress%"
            }
            it.upgradeComplete?.let { complete ->
                findViewById<Button>(R.id.upgrade_btn).text = getString(R.string.install)
                findViewById<Button>(R.id.upgrade_btn).setOnClickListener {
                    // Installs from upgradeApkFile, so the download has to have written the
                    // package to that path.
                    InstallApkKtx.checkVersion(this, upgradeApkFile.absolutePath)
                }
            }
        })

    }

    fun shareCode(view: View) {
        startActivity(ShareManagerActivity.intentFor(this))

    }

    fun message(view: View) {
        startActivity(MessageActivity.intentFor(this))
    }

    fun contactUs(view: View) {
        AlertDialog
            .Builder(this)
            .apply { setTitle(getString(R.string.contact_us)) }
            .apply { setMessage(getString(R.string.contact_num) + "000-00000000") }
            .apply {
                setPositiveButton(getString(R.string.confirm), { _, _ ->
                    startActivity(
                        Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:000-00000000")
                        )
                    )
                })
            }
            .apply {
                setNegativeButton(getString(R.string.cancel), { _, _ -> })
            }
            .show()
    }

    fun clearCache(view: View) {
        // Uses the same size math as setCache; the dialog's confirm button then starts the clear.
        clearCacheAlertDialog.setMessage(getString(R.string.confirm_clean1) + ClearCacheUtil.getCacheSize() / 1000 / 1000 + getString(R.string.confirm_clean2)).show()
    }

    fun upgrade(view: View) {
        mViewModel.upgrade()
    }

    fun privacy(view: View) {
        startActivity(ProtocolActivity.intentFor(this))
    }

    fun feedback(view: View) {
        startActivity(FeedbackActivity.intentFor(this))
    }

    @SuppressLint("SetTextI18n")
    fun setCache() {
        // The size is divided by 1000 twice for the M label; with a whole-number result, 2,500,000
        // becomes 2 and shows as 2M.
        val cacheSize = ClearCacheUtil.getCacheSize() / 1000 / 1000
        // A negative result leaves the previous text in place.
        if (cacheSize >=0) {
            findViewById<TextView>(R.id.cache_size_text_view).text =
                "${cacheSize}M"
        }
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only the confirm button of logoutAlert logs out; pressing cancel does nothing here, and
        // the dialog closes on its own.
        if (which != DialogInterface.BUTTON_NEGATIVE && which == DialogInterface.BUTTON_POSITIVE) {//登出
            clearCookie()
            unBind()
            startActivity(LoginActivity.intentFor(this))
        }
    }

    @SuppressLint("HandlerLeak")
    var handler = Handler(Handler.Callback { msg ->
        if (msg.what == 101) {
            toast(this.getString(R.string.clean_success))
            setCache()
        }
        return@Callback false
    })

}
