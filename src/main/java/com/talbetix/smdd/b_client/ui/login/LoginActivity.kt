/*
 * Runs the login screen and keeps all its decisions in LoginViewModel. The screen first resets the
 * cached login state in AccountManager, keeping only the username, which it prefills. Each edit of
 * either field, and each country choice, sends both current field values to loginDataChanged, and
 * the resulting loginFormState turns the login button on or off. Taps on the login button call
 * login, and uiState then drives the progress indicator, the button, any error toast and the next
 * screen. Each button and clear icon ignores repeat taps through the shared viewClickMap, keyed by
 * view id.
 */
package com.talbetix.smdd.b_client.ui.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner

import androidx.lifecycle.Observer

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.bind_ali_pay.BindAliPayActivity
import com.talbetix.smdd.b_client.ui.find_password.FindPasswordActivity
import com.talbetix.smdd.b_client.ui.home.HomeActivity
import com.talbetix.smdd.b_client.ui.register.SignUpActivity
import com.talbetix.smdd.b_client.ui.user_info.CertificationActivity
import com.talbetix.smdd.b_client.utils.ActivitiesController

class LoginActivity : BaseVMActivity<LoginViewModel>(){

    companion object {
        fun intentFor(context: Context) = Intent(context, LoginActivity::class.java)
    }

    override fun providerVMClass(): Class<LoginViewModel>? = LoginViewModel::class.java

    override fun initView() {
        // These fields are reset each time the view is set up, so a user who reaches this screen
        // is treated as logged out. The username is kept so it can be prefilled.
        AccountManager.isLogin = false
        AccountManager.cert_status = false
        AccountManager.info_status = -1
        AccountManager.userId = ""
        // The username is set before the text watcher is added below, so this prefilled value does
        // not trigger validation or show the clear icon until the user edits the field.
        findViewById<EditText>(R.id.login_username).setText(AccountManager.username)

        ActivitiesController.clearWithoutActivity(this)
        findViewById<EditText>(R.id.login_username).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    // Both fields are read fresh on every edit, so validation always sees the
                    // whole form and not only the field that changed.
                    mViewModel.loginDataChanged(
                        this@LoginActivity.findViewById<EditText>(R.id.login_username).text.toString(),
                        this@LoginActivity.findViewById<EditText>(R.id.login_password).text.toString()
                    )

                    // The clear icon is shown only while this field holds text.
                    this@LoginActivity.findViewById<ImageView>(R.id.login_username_clear).visibility =
                        if (s.toString().isEmpty()) View.GONE else View.VISIBLE
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        // Clicks on the same view within one second are ignored
        findViewById<ImageView>(R.id.login_username_clear).setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            val viewId = view?.id ?: -1
            val lastClick: Long? = viewClickMap.get(viewId)
            // A missing entry counts as 0, so the first tap always passes. For example, with taps
            // at t, t+600 and t+1200 ms, the tap at t+600 is ignored (600 ≤ 1000) and the tap at
            // t+1200 runs (1200 > 1000).
            if (currentTimeMillis - (lastClick ?: 0L) > 1000L) {
                this@LoginActivity.findViewById<EditText>(R.id.login_username).text.clear()
                // The time is stored only for a tap that was accepted. The one-second window
                // therefore counts from the last tap that took effect, not from the last tap made.
                viewClickMap.put(viewId, currentTimeMillis)
            }
        }

        findViewById<EditText>(R.id.login_password).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    mViewModel.loginDataChanged(
                        this@LoginActivity.findViewById<EditText>(R.id.login_username).text.toString(),
                        this@LoginActivity.findViewById<EditText>(R.id.login_password).text.toString()
                    )

                    // The password clear icon follows the same rule as the username one: it is
                    // visible only while the field holds text.
                    this@LoginActivity.findViewById<ImageView>(R.id.login_password_clear).visibility =
                        if (s.toString().isEmpty()) View.GONE else View.VISIBLE

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }


        // The credentials are read when the button is tapped, not cached, so the login uses
        // whatever the fields hold at that moment.
        findViewById<Button>(R.id.login_button).setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            val viewId = view?.id ?: -1
            val lastClick: Long? = viewClickMap.get(viewId)
            if (currentTimeMillis - (lastClick ?: 0L) > 1000L) {
                mViewModel.login(
                    this@LoginActivity.findViewById<EditText>(R.id.login_username).text.toString(),
                    this@LoginActivity.findViewById<EditText>(R.id.login_password).text.toString()
                )
                viewClickMap.put(viewId, currentTimeMillis)
            }
        }

        findViewById<ImageView>(R.id.login_password_clear).setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            val viewId = view?.id ?: -1
            val lastClick: Long? = viewClickMap.get(viewId)
            if (currentTimeMillis - (lastClick ?: 0L) > 1000L) {
                // This clears only the password field. Its own afterTextChanged then re-validates
                // the form and hides this icon.
                this@LoginActivity.findViewById<EditText>(R.id.login_password).text.clear()
                viewClickMap.put(viewId, currentTimeMillis)
            }
        }

        findViewById<Button>(R.id.sign_up).setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            val viewId = view?.id ?: -1
            val lastClick: Long? = viewClickMap.get(viewId)
            if (currentTimeMillis - (lastClick ?: 0L) > 1000L) {
                startAct(SignUpActivity.intentFor(this@LoginActivity), null)
                viewClickMap.put(viewId, currentTimeMillis)
            }
        }

        findViewById<Button>(R.id.find_password).setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            val viewId = view?.id ?: -1
            val lastClick: Long? = viewClickMap.get(viewId)
            if (currentTimeMillis - (lastClick ?: 0L) > 1000L) {
                startAct(FindPasswordActivity.intentFor(this@LoginActivity), null)
                viewClickMap.put(viewId, currentTimeMillis)
            }
        }

        // 添加区号选择
        val spinner: Spinner = findViewById<Spinner>(R.id.country_spinner)
        // The country is stored on the view model before loginDataChanged runs, so validation sees
        // the newly chosen value.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The selected item is passed as the string form of the adapter's item at that
                // position.
                val selectedItem = parent.getItemAtPosition(position).toString()
                mViewModel.country = selectedItem
                mViewModel.loginDataChanged(
                    this@LoginActivity.findViewById<EditText>(R.id.login_username).text.toString(),
                    this@LoginActivity.findViewById<EditText>(R.id.login_password).text.toString()
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    override fun startObserve() {
        mViewModel.loginFormState.observe(this, Observer {
            // A null form state is skipped, so the button keeps its last state.
            val loginState = it ?: return@Observer
            this@LoginActivity.findViewById<Button>(R.id.login_button).isEnabled = loginState.isDataValid
        })

        mViewModel.uiState.observe(this, Observer {
            loading(it.showProgress)
            // uiState can also set the login button, and whichever state arrives last decides
            // whether it is enabled.
            this@LoginActivity.findViewById<Button>(R.id.login_button).isEnabled = it.enableLoginButton
            // loginSuccess is nullable, and only a true value leads to navigation. A false or null
            // value leaves the user on this screen.
            if (it.loginSuccess == true){
                // The next screen comes from AccountManager.info_status, not from uiState, so the
                // login flow must set that field before it reports success. Any value other than
                // 0, 1 or 2, including the -1 set in initView, opens no screen.
                when(AccountManager.info_status){
                    0 -> {
                        startActivity(HomeActivity.intentFor(this@LoginActivity))
                        toast(getString(R.string.login_success))
                    }
                    1 -> {
                        startActivity(CertificationActivity.intentFor(this@LoginActivity))
                        toast(getString(R.string.finish_user_info))
                    }
                    2 -> {
                        startActivity(Intent(this, BindAliPayActivity::class.java))
                        toast(getString(R.string.finish_user_info))
                    }
                }
            }

            when {
                // The error is shown whether or not the login succeeded, so one update can both
                // navigate and show a toast.
                it.showError != null -> toast(it.showError)
                else -> {}
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }
}
