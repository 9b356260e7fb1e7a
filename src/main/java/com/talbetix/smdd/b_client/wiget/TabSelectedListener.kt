package com.talbetix.smdd.b_client.wiget

import android.content.Context

import com.google.android.material.tabs.TabLayout

import java.lang.ref.WeakReference

class TabSelectedListener(mContext: Context) : TabLayout.OnTabSelectedListener {
    /**
     * Held weakly so the listener does not keep the Context alive; once it is collected, tab
     * events are ignored.
     */
    var mContext: WeakReference<Context> = WeakReference<Context>(mContext)


    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if(tab != null)
            mContext.get()?.let { changeTabSelect(tab,false,it) }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if(tab != null)
            mContext.get()?.let { changeTabSelect(tab,true,it) }
    }

}
