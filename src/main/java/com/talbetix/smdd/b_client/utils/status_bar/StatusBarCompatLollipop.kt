package com.talbetix.smdd.b_client.utils.status_bar

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * Status bar colour on Lollipop and later, where the window draws the status bar background itself.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
object StatusBarCompatLollipop {

    fun setStatusBarColor(activity: Activity, statusColor: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusColor
    }

    /**
     * Lays the content out under the status bar; the bar is transparent when hideStatusBarBackground.
     */
    fun translucentStatusBar(activity: Activity, hideStatusBarBackground: Boolean) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (hideStatusBarBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * The app bar draws under a transparent status bar; the collapsing toolbar shows statusColor there
     * once collapsed.
     */
    fun setStatusBarColorForCollapsingToolbar(
        activity: Activity,
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        toolbar: Toolbar,
        statusColor: Int
    ) {
        translucentStatusBar(activity, true)
        appBarLayout.fitsSystemWindows = true
        collapsingToolbarLayout.fitsSystemWindows = true
        collapsingToolbarLayout.setStatusBarScrimColor(statusColor)
        toolbar.fitsSystemWindows = false
    }
}
