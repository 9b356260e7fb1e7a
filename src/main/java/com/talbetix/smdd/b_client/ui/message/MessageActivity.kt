/*
 * Shows the user's messages as a two-tab pager under a titled toolbar whose navigation icon goes
 * back. initView sets the title, wires the back action and then hands CommonViewPagerFragment the
 * tab creators and titles, keeping the returned fragment.
 */
package com.talbetix.smdd.b_client.ui.message

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui._base.CommonViewPagerFragment
import com.talbetix.smdd.b_client.ui.message.msg.MsgFragment
import com.talbetix.smdd.b_client.ui.message.msg.NoticeFragment

class MessageActivity : BaseVMActivity<MessagePageViewModel>() {
    companion object {
        fun intentFor(context: Context) = Intent(context, MessageActivity::class.java)
    }

    private lateinit var nCommonViewPagerFragment: CommonViewPagerFragment
    /**
     * Keys are tab positions. Each value is a lambda, so every call builds a fresh fragment
     * instead of sharing one.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        0 to { MsgFragment.newInstance() },
        1 to { NoticeFragment.newInstance() })

    override fun providerVMClass(): Class<MessagePageViewModel> = MessagePageViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.activity_message
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.user_news))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        setTabView()
    }

    private fun setTabView() {
        nCommonViewPagerFragment = CommonViewPagerFragment.showIn(
            supportFragmentManager,
            R.id.message_pager,
            tabFragmentsCreators,
            arrayOf(
                getString(R.string.news),
                getString(R.string.notice)
            )
        )
    }
}
