/*
 * Switches status-bar text and icons to dark so they stay readable on a light background.
 * setLightStatusBarText chooses exactly one route. A Xiaomi manufacturer uses the MIUI reflection
 * helper, a display string containing FLYME uses the Meizu field, and other devices on API 23+ use
 * the standard light-status-bar flag. Both vendor helpers swallow every exception and return
 * whether they worked. setLightStatusBarText ignores that result, so a failed vendor call never
 * falls back to the standard flag.
 */
package com.talbetix.smdd.b_client.utils.status_bar

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 *
 * Note: 小米使用 6.0+ 的方式 os
 * flyme 使用 4.0+ 的方式 os
 * 6.0+ 使用方式 os
 */
object StatusBarTextCompat {

    /**
     * 设置 黑色状态栏文字（适用于浅色状态栏背景）
     *
     * @param activity activity
     */
    fun setLightStatusBarText(activity: Activity) {
        if (Build.MANUFACTURER == "Xiaomi") {
            setMUUIV6LightStatusBarText(activity.window)
        } else if (Build.DISPLAY.contains("FLYME")) {
            setFlymeV4LightStatusBarText(activity.window)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            // The assignment replaces all existing systemUiVisibility flags. LAYOUT_FULLSCREEN
            // lets the content draw under the status bar.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    fun setMUUIV6LightStatusBarText(window: Window): Boolean {
        var result = false
        val clazz = window.javaClass
        try {
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            // The field is read through reflection, so its value comes from the platform class at
            // runtime.
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagMethod = clazz.getMethod(
                "setExtraFlags",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
            // The same flag is passed as both value and mask, so only that one extra flag is
            // switched on.
            extraFlagMethod.invoke(window, darkModeFlag, darkModeFlag)
            result = true
        } catch (e: Exception) {
        }
        return result
    }

    fun setFlymeV4LightStatusBarText(window: Window): Boolean {
        var result = false
        try {
            val lp = window.attributes
            val darkFlag =
                WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags =
                WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            // OR keeps the existing Meizu flags and adds the dark-icon bit.
            value = value or bit
            meizuFlags.setInt(lp, value)
            // The changed attributes must be assigned back before the window applies them.
            window.attributes = lp
            result = true
        } catch (e: Exception) {
        }
        return result
    }


}
