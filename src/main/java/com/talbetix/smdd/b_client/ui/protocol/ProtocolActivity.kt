/*
 * Shows a toolbar screen listing agreements, with the back icon and a fixed title. Each of the
 * four public methods takes a View, which fits a click-handler signature, and opens
 * WebViewActivity on a fixed policy page. The page title comes from a matching string resource.
 * The screen keeps no state and uses a view model with no members.
 */
package com.talbetix.smdd.b_client.ui.protocol

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.web_view.WebViewActivity

class ProtocolActivity:BaseVMActivity<ProtocolViewModel>(){
    override fun providerVMClass(): Class<ProtocolViewModel> = ProtocolViewModel::class.java
    override fun initView() {
        // Tapping the navigation icon acts like the system back button.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.agreement)
    }
    companion object{
        fun intentFor(context: Context) = Intent(context, ProtocolActivity::class.java)
    }
    override fun getLayoutResId() = R.layout.activity_protocol
    /**
     * The first agreement link, titled by agreement1; the three below follow the same pattern with
     * their own page and title.
     */
    fun AGREEMENT1(view: View){
        startAct(WebViewActivity.intentFor(this, "https://app.example/policy/phone", getString(R.string.agreement1)))
    }
    fun AGREEMENT2(view: View) {
        startAct(WebViewActivity.intentFor(this, "https://app.example/policy/privacy", getString(R.string.agreement2)))
    }
    fun AGREEMENT3(view: View) {
        startAct(WebViewActivity.intentFor(this, "https://app.example/policy/cooperation", getString(R.string.agreement3)))
    }
    fun AGREEMENT4(view: View) {
        startAct(WebViewActivity.intentFor(this, "https://app.example/policy/service", getString(R.string.agreement4)))
    }
}
