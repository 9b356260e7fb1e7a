/*
 * Runs a phone-number sign-up screen. Text watchers and the country spinner push field values into
 * SignUpViewModel, and startObserve turns its LiveData back into enabled buttons, field errors,
 * toasts and loading state. The send-SMS button asks the view model for a code, and the lazily
 * built ButtonTimer starts only once the view model reports success. Submit sends the mobile
 * number, code and password. The toolbar back, send-SMS and submit clicks all share viewClickMap,
 * so repeated clicks on the same view within one second are dropped.
 */
package com.talbetix.smdd.b_client.ui.register

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.web_view.WebViewActivity
import com.talbetix.smdd.b_client.utils.ButtonTimer

class SignUpActivity : BaseVMActivity<SignUpViewModel>(false) {
    companion object {
        /**
         * Only builds the Intent; the caller decides how to start it.
         */
        fun intentFor(context: Context) = Intent(context, SignUpActivity::class.java)
    }

    /**
     * Built on first access with the send-SMS button, 60 * 1000 ms and 1000 ms. It is started in
     * startObserve after a successful SMS send and cancelled in onDestroy.
     */
    private val timer: ButtonTimer by lazy {
        ButtonTimer(findViewById(R.id.sign_up_send_sms), 60 * 1000L, 1000L)
    }

    /**
     * Supplies the view model class that the base activity exposes as mViewModel.
     */
    override fun providerVMClass() = SignUpViewModel::class.java

    override fun getLayoutResId() = R.layout.activity_sign_up

    override fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view ->
            // Ignore repeated clicks on the same view within one second
            val currentTimeMillis = System.currentTimeMillis()
            // A null view falls back to the key -1, so such clicks still share one throttle entry.
            val id = view?.id ?: -1
            val lastClickTime: Long? = viewClickMap[id]
            // A first click has no stored time, so the gap is the full current time and it passes.
            // If a click is accepted at 5000 ms, a click at 5600 is dropped (gap 600) and one at
            // 6100 passes (gap 1100).
            if (currentTimeMillis - (lastClickTime ?: 0L) > 1000L) {
                onBackPressed()
                // The time is stored only for accepted clicks, so the one-second window counts
                // from the last click that went through.
                viewClickMap.put(id, currentTimeMillis)
            }
        }
        findViewById<TextView>(R.id.toolbar_title).text = resources.getString(R.string.title_activity_login)
        findViewById<EditText>(R.id.sign_up_mobile).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Only the trimmed mobile number is revalidated here, which drives the send-SMS
                // button. The other three watchers report all four fields through dataChange.
                mViewModel.phoneNumDataChange(findViewById<EditText>(R.id.sign_up_mobile).text.toString().trim())
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<EditText>(R.id.sign_up_sms_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                dataChange()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<EditText>(R.id.sign_up_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                dataChange()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<EditText>(R.id.sign_up_password_repeat).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                dataChange()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<CheckBox>(R.id.sign_up_password_show)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                        // Setting a new transformation method moves the cursor, so the next line
                        // puts it back at the end of the text.
                        findViewById<EditText>(R.id.sign_up_password).transformationMethod = if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
                        findViewById<EditText>(R.id.sign_up_password).setSelection(findViewById<EditText>(R.id.sign_up_password).text.length)
                    }
                })
        findViewById<CheckBox>(R.id.sign_up_password_repeat_show)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                        // Same toggle as the first password field, applied to the repeat field.
                        findViewById<EditText>(R.id.sign_up_password_repeat).transformationMethod = if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
                        findViewById<EditText>(R.id.sign_up_password_repeat).setSelection(findViewById<EditText>(R.id.sign_up_password_repeat).text.length)
                    }
                })
        findViewById<Button>(R.id.sign_up_send_sms).setOnClickListener { view ->
            // Ignore repeated clicks on the same view within one second
            val currentTimeMillis = System.currentTimeMillis()
            val id = view?.id ?: -1
            val lastClickTime: Long? = viewClickMap[id]
            if (currentTimeMillis - (lastClickTime ?: 0L) > 1000L) {
                // The trimmed number is read at click time, not taken from the last validated
                // value.
                mViewModel.sendSMS(findViewById<EditText>(R.id.sign_up_mobile).text.toString().trim())
                viewClickMap.put(id, currentTimeMillis)
            }
        }
        findViewById<Button>(R.id.sign_up_submit).setOnClickListener { view ->
            // Ignore repeated clicks on the same view within one second
            val currentTimeMillis = System.currentTimeMillis()
            val id = view?.id ?: -1
            val lastClickTime: Long? = viewClickMap[id]
            if (currentTimeMillis - (lastClickTime ?: 0L) > 1000L) {
                val mobile: String = findViewById<EditText>(R.id.sign_up_mobile).text.toString().trim()
                // The code and password are sent untrimmed while the mobile number is trimmed. The
                // repeated password is used only in validation and is never sent.
                val smsCode: String = findViewById<EditText>(R.id.sign_up_sms_code).text.toString()
                val password: String = findViewById<EditText>(R.id.sign_up_password).text.toString()
                mViewModel.signUp(mobile, smsCode, password)
                viewClickMap.put(id, currentTimeMillis)
            }
        }
        // Without LinkMovementMethod, taps on the ClickableSpans from setAgreement would not reach
        // their onClick.
        findViewById<TextView>(R.id.agreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.agreement).text = setAgreement()
        findViewById<Spinner>(R.id.country_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val country=parent.getItemAtPosition(position).toString()
                // The country is set before revalidating, so phoneNumDataChange checks the current
                // number against the newly chosen country.
                mViewModel.country = country
                mViewModel.phoneNumDataChange(findViewById<EditText>(R.id.sign_up_mobile).text.toString().trim())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Joins four string resources into one text and makes the second and fourth pieces clickable,
     * each opening its policy page in WebViewActivity. The offsets are plain string lengths, so
     * the clickable parts track whatever the resources contain.
     */
    private fun setAgreement(): SpannableStringBuilder {
        val s1 = resources.getString(R.string.register_agreement_)
        val s2 = resources.getString(R.string.agreement1_)
        val s3 = resources.getString(R.string.and)
        val s4 = resources.getString(R.string.agreement2_)
        val sb = SpannableStringBuilder(s1 + s2 + s3 + s4)
        val span1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startAct(
                    WebViewActivity.intentFor(
                        this@SignUpActivity, "https://host.example/cps/policy/phone",
                        getString(R.string.agreement1)
                    ),
                    null
                )
            }

            // super applies the link colour; only the underline is then removed.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        // With lengths 10, 6, 3 and 8, the first span covers characters 10 to 16 and the second
        // covers 19 to 27. Exclusive flags keep text inserted at either edge out of the span.
        sb.setSpan(span1, s1.length, s1.length + s2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val span2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startAct(
                    WebViewActivity.intentFor(
                        this@SignUpActivity, "https://host.example/cps/policy/privacy",
                        getString(R.string.agreement2)
                    ),
                    null
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        // The start skips s1, s2 and the joining text s3, so only s4 is clickable.
        sb.setSpan(
            span2,
            s1.length + s2.length + s3.length,
            s1.length + s2.length + s3.length + s4.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return sb
    }

    /**
     * Sends all four current field values for full-form validation. Only the mobile number is
     * trimmed.
     */
    private fun dataChange() {
        mViewModel.signUpDataChanged(
            findViewById<EditText>(R.id.sign_up_mobile).text.toString().trim(),
            findViewById<EditText>(R.id.sign_up_sms_code).text.toString(),
            findViewById<EditText>(R.id.sign_up_password).text.toString(),
            findViewById<EditText>(R.id.sign_up_password_repeat).text.toString()
        )
    }

    override fun startObserve() {
        mViewModel.signUpForm.observe(this, { signUpForm ->
            signUpForm.isMobileValid?.let {
                findViewById<Button>(R.id.sign_up_send_sms).isEnabled = it
            }
            // A null error leaves any earlier error on the password field in place.
            signUpForm.passwordError?.let {
                findViewById<EditText>(R.id.sign_up_password).error = it
            }
            // Unlike the two nullable fields, isDataValid is always applied, so submit follows
            // every new form state.
            findViewById<Button>(R.id.sign_up_submit).isEnabled = signUpForm.isDataValid
        })
        // The loading indicator follows each base UI state, and a non-null error message is shown
        // as a toast.
        mViewModel.baseUiState.observe(this, { uiModel ->
            loading(uiModel.showLoading)
            uiModel.showError?.let { toast(it) }
        })
        mViewModel.signUpUiModel.observe(this, { uiModel ->
            uiModel.sendSMSSuccess?.let {
                // The countdown starts only after the view model reports the send succeeded, not
                // when the button is clicked.
                timer.start()
                toast(getString(R.string.send_sms_success))
            }
            uiModel.signUpSuccess?.let {
                toast(getString(R.string.sign_up_success))
                // Leaves the screen after a successful sign-up, just as the toolbar back button
                // does.
                onBackPressed()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the countdown from running on after the activity is gone.
        timer.cancel()
    }
}
