/*
 * setStatusBarColor makes the bar translucent, then finds or adds one tagged view on the decor
 * view and paints it, so repeated calls recolour that view instead of stacking new ones. The
 * collapsing toolbar variant only turns on translucency and hands the colour to the layout's
 * scrim.
 */
package com.talbetix.smdd.b_client.utils.status_bar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * Status bar colour on KitKat: the status bar is translucent and a coloured view of its height is laid
 * under it.
 */
object StatusBarCompatKitKat {

    private const val STATUS_BAR_VIEW_TAG = "status_bar_compat_view"

    private fun statusBarHeight(activity: Activity): Int {
        // If the platform has no status_bar_height dimension, the id is 0 and the added view gets
        // height 0.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    fun setStatusBarColor(activity: Activity, statusColor: Int) {
        translucentStatusBar(activity)
        val decorView = activity.window.decorView as ViewGroup
        var statusBarView = decorView.findViewWithTag<View>(STATUS_BAR_VIEW_TAG)
        if (statusBarView == null) {
            statusBarView = View(activity)
            statusBarView.tag = STATUS_BAR_VIEW_TAG
            decorView.addView(
                statusBarView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight(activity))
            )
        }
        statusBarView.setBackgroundColor(statusColor)
    }

    fun translucentStatusBar(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    fun setStatusBarColorForCollapsingToolbar(
        activity: Activity,
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        toolbar: Toolbar,
        statusColor: Int
    ) {
        translucentStatusBar(activity)
        // All three views opt out of fitting system windows, whereas the Lollipop path turns it on
        // for the app bar and the collapsing layout.
        appBarLayout.fitsSystemWindows = false
        collapsingToolbarLayout.fitsSystemWindows = false
        collapsingToolbarLayout.setStatusBarScrimColor(statusColor)
        toolbar.fitsSystemWindows = false
    }
}
