/*
 * Styles TabLayout tabs through a custom view whose title turns green with a visible icon when the
 * tab is selected, and grey with a hidden icon when it is not. setTabs sets the starting state,
 * with the first tab selected. TabSelectedListener repaints tabs as the selection changes and
 * reuses the custom view once it has been inflated.
 */
package com.talbetix.smdd.b_client.wiget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.talbetix.smdd.b_client.R
import com.google.android.material.tabs.TabLayout

import java.lang.ref.WeakReference

const val SELECTED_TAB_COLOR = "#2bc17a"

const val UNSELECTED_TAB_COLOR = "#ff666666"


/**
 * 初始化tab
 */
fun setTabs(tabLayout: TabLayout,activity: Activity?){
    val count = tabLayout.tabCount
    for(t in 0..count){
        if(t == 0){
            val tab = tabLayout.getTabAt(0)
            // Nothing is styled when the activity is null, because inflating the custom view needs
            // a context.
            if(tab != null && activity != null){
                changeTabSelect(tab,true, activity)
            }
        }else{
            val tab = tabLayout.getTabAt(t)
            if(tab != null && activity != null){
                changeTabSelect(tab,false,activity)
            }
        }
    }

}


/**
 * tab改变颜色
 * tab 需要变色的tab
 * isSelected  是否选中
 */
fun changeTabSelect(tab: TabLayout.Tab,isSelected: Boolean,context: Context){
    // 使用view
    var cView  = tab.customView
    // The layout is inflated once per tab and stored on it, so later calls only restyle the views
    // already there.
    if(cView == null){
        cView = LayoutInflater.from(context).inflate(R.layout.tab_item_icon,null)
        tab.customView = cView
    }

    val icon = cView!!.findViewById<TextView>(R.id.tab_icon)
    val title = cView.findViewById<TextView>(R.id.tab_title)
    // The custom view replaces the default tab content, so the tab's text is copied into the title
    // on every call.
    title.text = tab.text

    if(isSelected){
        title.setTextColor(Color.parseColor(SELECTED_TAB_COLOR))
        icon.visibility = View.VISIBLE
    }else {
        title.setTextColor(Color.parseColor(UNSELECTED_TAB_COLOR))
        // INVISIBLE keeps the icon's space, so the title does not shift between the two states.
        icon.visibility = View.INVISIBLE
    }
}

class TabSelectedListener(mContext: Context) : TabLayout.OnTabSelectedListener {
    /**
     * Held weakly so the listener does not keep the context alive; once it is collected, selection
     * events do nothing.
     */
    var mContext: WeakReference<Context> = WeakReference<Context>(mContext)


    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if(tab != null)
            mContext.get()?.let { changeTabSelect(tab,false,it) }
    }

    /**
     * Reselecting changes nothing, since the tab is already drawn as selected.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if(tab != null)
            mContext.get()?.let { changeTabSelect(tab,true,it) }
    }

}
