/*
 * Runs the Alipay binding step of sign-up. initView fills the toolbar and the clickable agreement
 * text, AuthAli asks the view model to start Alipay authorization with this activity as the
 * OpenAuthTask callback, and onResult passes any returned auth code to the view model.
 * startObserve then renders each BindAliUiModel emission: fetched account info shows the avatar
 * and nickname, and a successful confirm sends the user to HomeActivity. Back navigation from
 * either the toolbar or the system button returns to LoginActivity.
 */
package com.talbetix.smdd.b_client.ui.bind_ali_pay

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.alipay.sdk.app.OpenAuthTask
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.home.HomeActivity
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.web_view.WebViewActivity
import com.bumptech.glide.Glide

class BindAliPayActivity : BaseVMActivity<BindAliPayViewModel>(), OpenAuthTask.Callback {
    override fun providerVMClass(): Class<BindAliPayViewModel> = BindAliPayViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_ali_bind

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.payment_info)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans built
        // in setAgreement, so the agreement links would do nothing.
        findViewById<TextView>(R.id.agreement).movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.agreement).text = setAgreement()
    }

    /**
     * The activity goes in twice because it implements OpenAuthTask.Callback, so the authorization
     * outcome arrives in onResult below.
     */
    fun AuthAli(view: View) {
        mViewModel.aliAuth(this, this)
    }

    fun confirm(view: View) {
        mViewModel.confirm()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.bindAliPayState.observe(this, object : Observer<BindAliUiModel> {
            override fun onChanged(t: BindAliUiModel) {
                // Both nullable fields are checked on every emission, so a single model can show
                // account info and also complete sign-up. After info arrives, the auth button text
                // switches to re_audit so the user can authorize again.
                t.aliPayInfoModel?.let { aliInfo ->
                    findViewById<LinearLayout>(R.id.ali_msg).visibility = View.VISIBLE
                    Glide.with(this@BindAliPayActivity).load(aliInfo.avatar)
                        .circleCrop().into(findViewById<ImageView>(R.id.ali_msg_head_img))
                    findViewById<TextView>(R.id.ali_msg_text_name).text =
                        getString(R.string.nickname) + "\t " + aliInfo.nick_name
                    findViewById<TextView>(R.id.auth_ali).text = getString(R.string.re_audit)

                }
                t.confirmSuccess?.let {
                    toast(getString(R.string.sign_up_success))
                    // The status is set before HomeActivity starts, so it is already in place when
                    // the new screen opens.
                    AccountManager.info_status = 0

                    startActivity(Intent(this@BindAliPayActivity, HomeActivity::class.java))
                    // Finishing here removes this screen from the back stack, so Back on the home
                    // screen cannot return to binding.
                    finish()
                }
            }
        })
    }

    /**
     * Only codes 4000 and 9000 are handled, and any other result code is ignored without feedback.
     * Exceptions raised while reading the bundle become an error toast.
     */
    override fun onResult(resultCode: Int, memo: String, bundle: Bundle) {
        when (resultCode) {
            4000 -> toast(getString(R.string.ali_pay_info_empty))
            9000 -> {
                try {
                    val authCodeStr = bundle.getString("auth_code")
                    bundle.getString("result_code")
                    bundle.getString("user_id")
                    bundle.getString("state")
                    // A missing auth_code makes no view model call and shows no message.
                    authCodeStr?.let {
                        mViewModel.userInfo(it)
                    }
                } catch (e: Exception) {
                    toast(getString(R.string.ali_pay_info_error))
                }
            }
        }
    }

    /**
     * The toolbar navigation icon calls this method too, so both exits open LoginActivity and
     * close this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(LoginActivity.intentFor(this))
        finish()

    }

    /**
     * The four strings are joined in order, and each span covers one segment using running length
     * offsets. For example, with lengths 5, 4, 1 and 4, the first link covers [5, 9) and the
     * second covers [10, 14), which leaves the "and" text unlinked.
     */
    private fun setAgreement(): SpannableStringBuilder {
        val agreementStr1_ = resources.getString(R.string.register_agreement_)
        val agreementStr1 = resources.getString(R.string.agreement1_)
        val agreementStrAnd = resources.getString(R.string.and)
        val agreementStr2 = resources.getString(R.string.agreement2_)
        val agreementSpan =
            SpannableStringBuilder("$agreementStr1_$agreementStr1$agreementStrAnd$agreementStr2")

        agreementSpan.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {

                    startAct(
                        WebViewActivity.intentFor(
                            this@BindAliPayActivity,
                            "https://agreements.example/policy/cooperation",
                            getString(R.string.agreement1)
                        ),
                        null
                    )
                }

                // Calling super keeps the link color from ClickableSpan, and the next line removes
                // only the underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            },
            agreementStr1_.length,
            agreementStr1_.length + agreementStr1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        agreementSpan.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {

                    startAct(
                        WebViewActivity.intentFor(
                            this@BindAliPayActivity,
                            "https://agreements.example/policy/service",
                            getString(R.string.agreement2)
                        ),
                        null
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            },
            agreementStr1_.length + agreementStr1.length + agreementStrAnd.length,
            agreementStr1_.length + agreementStr1.length + +agreementStrAnd.length + agreementStr2.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return agreementSpan
    }


}
