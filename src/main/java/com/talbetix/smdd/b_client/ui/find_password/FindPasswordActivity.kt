/*
 * Password-reset screen. Every edit to the mobile number, SMS code or either password field is
 * sent to FindPasswordViewModel. The activity observes findPasswordForm and uses it to enable the
 * send-code and submit buttons. Send-code asks the view model for an SMS, and a sendSMSSuccess
 * result starts the ButtonTimer bound to that button. Submit sends the mobile number, code and
 * password, and findPasswordSuccess closes the screen. Errors and the loading state arrive
 * separately through baseUiState.
 */
package com.talbetix.smdd.b_client.ui.find_password

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.utils.ButtonTimer
import kotlinx.android.synthetic.main.activity_find_password.*

class FindPasswordActivity : BaseVMActivity<FindPasswordViewModel>() {

    companion object {

        /**
         * Builds an explicit Intent for this screen; the caller starts it.
         */
        fun intentFor(context: Context): Intent {
            return Intent(context, FindPasswordActivity::class.java)
        }
    }

    override fun providerVMClass(): Class<FindPasswordViewModel>? = FindPasswordViewModel::class.java
    override fun getLayoutResId(): Int = R.layout.activity_find_password

    // Created on first access and bound to the send-code button, so it must not be touched before
    // the layout exists.
    private val timer: ButtonTimer by lazy {
        ButtonTimer(find_password_send_sms, 60 * 1000, 1000)
    }

    override fun initView() {
        toolbar.setNavigationOnClickListener { noRepeatClick(it) { onBackPressed() } }

        toolbar_title.text = resources.getString(R.string.title_find_password)

        find_password_mobile.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Only the trimmed number goes to phoneNumDataChange; the other three fields go
                // through dataChange instead.
                mViewModel.phoneNumDataChange(find_password_mobile.text.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ignore
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ignore
            }
        })

        find_password_sms_code.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // The code and both password fields each send all four current values, so the form
                // check never sees a stale field.
                dataChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ignore
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ignore
            }
        })

        find_password_password.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                dataChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ignore
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ignore
            }
        })

        find_password_password_repeat.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                dataChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ignore
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ignore
            }
        })

        find_password_password_show.setOnCheckedChangeListener { _, isChecked ->
            find_password_password.transformationMethod = if (isChecked) {
                // Checked shows the password as plain text; unchecked masks it.
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }

            // Moves the cursor back to the end of the text after the display mode changes.
            find_password_password.setSelection(find_password_password.text.length)
        }

        find_password_password_repeat_show.setOnCheckedChangeListener { _, isChecked ->
            find_password_password_repeat.transformationMethod = if (isChecked) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }

            find_password_password_repeat.setSelection(find_password_password_repeat.text.length)
        }

        // The number is trimmed as in the watcher; the outcome returns through
        // findPasswordUiModel, not here.
        find_password_send_sms.setOnClickListener { noRepeatClick(it) { mViewModel.sendSMS(find_password_mobile.text.toString().trim()) } }

        // The repeat field is not sent; only findPasswordDataChanged receives it.
        find_password_submit.setOnClickListener { noRepeatClick(it) { mViewModel.findPassword(
            find_password_mobile.text.toString().trim(),
            find_password_sms_code.text.toString(),
            find_password_password.text.toString()) } }

        country_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {

                // The country is stored first, so re-checking the unchanged number uses the newly
                // chosen country without the user editing the field.
                mViewModel.country = parent.getItemAtPosition(position).toString()
                mViewModel.phoneNumDataChange(find_password_mobile.text.toString().trim())
            }
        }

    }

    // Only the mobile number is trimmed; the code and passwords are passed exactly as typed.
    private fun dataChange() {
        mViewModel.findPasswordDataChanged(
            find_password_mobile.text.toString().trim(),
            find_password_sms_code.text.toString(),
            find_password_password.text.toString(),
            find_password_password_repeat.text.toString()
        )
    }

    override fun startObserve() {
        mViewModel.findPasswordForm.observe(this, Observer {
            // send button follows the mobile number check, submit follows the whole form
            it.isMobileValid?.let { valid ->
                find_password_send_sms.isEnabled = valid
            }
            // Only non-null values are applied, so a null passwordError leaves an earlier error on
            // the field. Likewise, a null isMobileValid leaves the send button as it was.
            it.passwordError?.let { s ->
                find_password_password.error = s
            }
            // isDataValid defaults to false, so any state that does not set it disables submit.
            find_password_submit.isEnabled = it.isDataValid
        })
        mViewModel.findPasswordUiModel.observe(this, Observer { uiModel ->
            with(uiModel) {
                // let runs for any non-null value, so sendSMSSuccess = false also starts the timer
                // and shows the toast.
                sendSMSSuccess?.let {
                    timer.start()
                    toast(getString(R.string.send_sms_success))
                }
                findPasswordSuccess?.let {
                    toast(getString(R.string.reset_password_success))
                    finish()
                }
            }
        })
        mViewModel.baseUiState.observe(this, Observer {
            with(it) {
                showError?.let { error ->
                    toast(error)
                }
                // Runs on every emission, so the loading indicator always follows showLoading even
                // when an error is shown.
                loading(showLoading)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown when the activity is destroyed.
        timer.cancel()
    }
}
