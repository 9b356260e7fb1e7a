package com.talbetix.smdd.b_client.utils.status_bar

import android.app.Activity
import android.os.Build
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * @desc 适配状态栏颜色以及背景变透明
 */
object StatusBarCompat {

    /**
     * Darken the given color by the alpha value and return it fully opaque
     *
     * @param color original color
     * @param alpha alpha value, 0 ~ 255
     */
    fun calculateStatusBarColor(color: Int, alpha: Int): Int {
        val a = 1 - alpha / 255f
        var red = color shr 16 and 0xff
        var green = color shr 8 and 0xff
        var blue = color and 0xff
        red = (red * a + 0.5).toInt()
        green = (green * a + 0.5).toInt()
        blue = (blue * a + 0.5).toInt()
        return 0xff shl 24 or (red shl 16) or (green shl 8) or blue
    }

    /**
     * @param activity    targetActivity
     * @param statusColor original color
     * @param alpha       alpha value, 0 ~ 255
     */
    fun setStatusBarColor(activity: Activity, statusColor: Int, alpha: Int) {
        val calculateStatusColor = calculateStatusBarColor(statusColor, alpha)
        setStatusBarColor(activity, calculateStatusColor)
    }

    /**
     * @param activity    targetActivity
     * @param statusColor original color
     */
    fun setStatusBarColor(activity: Activity, statusColor: Int) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> StatusBarCompatLollipop.setStatusBarColor(
                activity,
                statusColor
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> StatusBarCompatKitKat.setStatusBarColor(
                activity,
                statusColor
            )
        }
    }

    /**
     * Magnify the Activity to the Statusbar
     *
     *
     * Set the transparent statusbar based on the KitKat, it is recommended
     *
     *
     * That the Activity use `android:fitsSystemWindows="true"`
     *
     * @param activity target Activity
     */
    fun translucentStatusBar(activity: Activity) {
        translucentStatusBar(activity, false)
    }

    /**
     * Magnify the Activity to the Statusbar
     *
     *
     * Set the transparent statusbar based on the KitKat, it is recommended
     *
     *
     * That the Activity use `android:fitsSystemWindows="true"`
     *
     * @param activity                target Activity
     * @param hideStatusBarBackground Hide the statusbar background, only LOLLIPOP or later
     */
    fun translucentStatusBar(activity: Activity, hideStatusBarBackground: Boolean) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> StatusBarCompatLollipop.translucentStatusBar(
                activity,
                hideStatusBarBackground
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> StatusBarCompatKitKat.translucentStatusBar(activity)
        }
    }

    /**
     * Set the statusbar color of CollapsingToolbarLayout, it is recommended
     *
     *
     * That the Activity use `android:fitsSystemWindows="true"`
     *
     * @param activity activity
     * @param statusColor statusColor
     */
    fun setStatusBarColorForCollapsingToolbar(
        activity: Activity,
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        toolbar: Toolbar,
        statusColor: Int
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompatLollipop.setStatusBarColorForCollapsingToolbar(
                activity,
                appBarLayout,
                collapsingToolbarLayout,
                toolbar,
                statusColor
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarCompatKitKat.setStatusBarColorForCollapsingToolbar(
                activity,
                appBarLayout,
                collapsingToolbarLayout,
                toolbar,
                statusColor
            )
        }
    }
}
