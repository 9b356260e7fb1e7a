/*
 * Shows a title-less screen with a toolbar and two choices; each choice opens UserInfoActivity
 * with type 0 or 1 and true, then closes this screen.
 */
package com.talbetix.smdd.b_client.ui.user_info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.talbetix.smdd.b_client.R
import kotlinx.android.synthetic.main.activity_certification.*

class CertificationActivity : AppCompatActivity() {

    companion object {
        fun intentFor(context: Context) =
            Intent(context, CertificationActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_certification)
        initView()
    }

    private fun initView() {
        toolbar_title.text = getString(R.string.user_authentication)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    // Takes a View to match the click-handler signature. finish() removes this screen, so backing
    // out of UserInfoActivity skips it.
    fun personCert(view: View) {
        startActivity(UserInfoActivity.intentFor(this, 0, true))
        finish()
    }

    // Same as personCert but passes type 1.
    fun mechanismCert(view: View) {
        startActivity(UserInfoActivity.intentFor(this, 1, true))
        finish()
    }
}
