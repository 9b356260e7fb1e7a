/*
 * Entry screen that decides where the app goes first. On first launch it shows an agreement panel
 * whose text has one tappable part that opens the privacy page in WebViewActivity. Agreeing clears
 * AccountManager.firstOpen and opens login, and declining only closes the screen. On later
 * launches it waits one second, then opens HomeActivity or LoginActivity depending on the login
 * state. Every path calls finish, so pressing back does not return here.
 */
package com.talbetix.smdd.b_client.ui.welcome

import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.ui.home.HomeActivity
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.web_view.WebViewActivity

class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_welcome)
        // firstOpen is cleared only by the agree button, so after a disagree the panel appears
        // again on the next launch.
        if (AccountManager.firstOpen) {
            findViewById<RelativeLayout>(R.id.tips_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tips_content).text = setAgreement()
            // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the
            // link text does nothing.
            findViewById<TextView>(R.id.tips_content).movementMethod = LinkMovementMethod.getInstance()
            findViewById<Button>(R.id.agree).setOnClickListener {
                AccountManager.firstOpen = false
                startActivity(LoginActivity.intentFor(this))
                finish()
            }
            findViewById<Button>(R.id.disagree).setOnClickListener {
                finish()
            }
        } else {
            // The Handler is bound to the looper of the main thread, so the routing runs on the UI
            // thread after 1000 ms.
            Handler().postDelayed({
                // Both conditions must hold; for example, a logged-in account with info_status 1
                // is sent to login.
                if (AccountManager.isLogin && AccountManager.info_status == 0) {
                    startActivity(HomeActivity.intentFor(this))
                    finish()
                } else {
                    startActivity(LoginActivity.intentFor(this))
                    finish()
                }
            }, 1000)

        }
    }

    /**
     * Joins three strings and makes only the middle one clickable. For example, if tip1 has 10
     * characters and tip2 has 6, the span covers indices 10 to 16.
     */
    private fun setAgreement(): SpannableStringBuilder {
        val tip1 = resources.getString(R.string.welcome_tips1)
        val tip2 = resources.getString(R.string.welcome_tips2)
        val tip3 = resources.getString(R.string.welcome_tips3)
        val spannableString = SpannableStringBuilder(tip1 + tip2 + tip3)
        spannableString.setSpan(

            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(WebViewActivity.intentFor(this@WelcomeActivity, "https://app.example/policy/privacy", getString(R.string.agreement2)))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Keeps the link color from the default drawing but removes the underline.
                    ds.isUnderlineText = false
                }
            },
            tip1.length,
            tip1.length + tip2.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

}
