/*
 * Lets the user change the password of the account whose username is shown. Every edit to the
 * three password fields calls checkData, which sends their trimmed text to
 * ChangePasswordViewModel. The view model answers through changePasswordUiState, and each
 * ChangePasswordUIModel it emits sets field errors and enables the submit button. Submit sends the
 * old and new passwords. A non-null changeSuccess then leads back to LoginActivity.
 */
package com.talbetix.smdd.b_client.ui.change_password

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.unBind
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.http.clearCookie
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.login.LoginActivity

import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseVMActivity<ChangePasswordViewModel>() {

    companion object{
        fun intentFor(context: Context) : Intent{
            return Intent(context, ChangePasswordActivity::class.java)
        }
    }

    override fun providerVMClass(): Class<ChangePasswordViewModel>? = ChangePasswordViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_change_password

    // Sets the title and back arrow, and fills mobile with AccountManager.username, which is shown
    // only and not sent with the change request.
    override fun initView() {
        toolbar_title.text = getString(R.string.edit_password)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        mobile.text = AccountManager.username
        // All three watchers act only in afterTextChanged, so any keystroke in any field
        // revalidates all three fields together.
        old_pass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                checkData()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        new_pass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                checkData()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        repeat_new_pass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                checkData()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    // Trims each field first, so "  " typed in old_pass reaches the view model as an empty string.
    // Results come back through changePasswordUiState, not as a return value.
    fun checkData(){
        mViewModel.checkData(old_pass.text.toString().trim(), new_pass.text.toString().trim(), repeat_new_pass.text.toString().trim())
    }

    override fun startObserve() {
        super.startObserve()

        // Each non-null field is applied on its own, so one update can carry several. A null field
        // leaves its view untouched, so an error already shown stays until a new non-null value
        // replaces it.
        mViewModel.changePasswordUiState.observe(this@ChangePasswordActivity, Observer { changePasswordState ->

            changePasswordState.changeSuccess?.let { success ->
                toast(getString(R.string.reset_password_success))
                // Clears the cookie and calls unBind before starting LoginActivity. finish then
                // drops this screen so back does not return to it.
                clearCookie()
                unBind()
                startActivity(LoginActivity.intentFor(this))
                finish()
            }

            changePasswordState.dataValid?.let { valid ->
                change_password.isEnabled =valid
            }

            changePasswordState.oldPasswordError?.let { error ->
                old_pass.error = error
            }
            changePasswordState.newPasswordError?.let { error ->
                new_pass.error = error
            }
            changePasswordState.repeatNewPasswordError?.let { error ->
                repeat_new_pass.error = error
            }
        })
    }


    fun hideShowNewPass(view: View) {
        showPassword(new_pass, hide_new_pass)
    }
    fun hideShowRepeatNewPass(view: View) {
        showPassword(repeat_new_pass, hide_repeat_new_pass)
    }
    // Sends only the old and new passwords, and the repeat field counts only through checkData.
    // The trimming matches checkData, so the sent text is what was validated.
    fun submit(view: View) {
        mViewModel.changePassword(old_pass.text.toString().trim(),new_pass.text.toString().trim())
    }


    /**  显示密码：切换眼睛开关可以更换显示模式*/
    private fun showPassword(et: EditText, iv: ImageView) {
        // Matches only these two exact text-class combinations. Any other inputType skips the
        // toggle, but the typeface and cursor below are still reset.
        when (et.inputType) {
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT -> {
                //< 隐藏密码
                et.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                iv.setImageResource(R.mipmap.edit_text_icon_hide)
            }
            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT -> {
                //< 显示密码
                et.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                iv.setImageResource(R.mipmap.edit_text_icon_show)
            }
        }
        // A password inputType can switch the font to monospace, so the default typeface is
        // restored to keep both modes alike.
        et.typeface = Typeface.DEFAULT
        //< 将光标设置到文本的最后位置
        et.setSelection(et.length())
    }

}
