/*
 * Static helpers for the player: dp to pixels, screen width in pixels, and a foreground check for
 * an activity.
 */
package com.talbetix.smdd.player_lib.utils;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class PUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True while the activity is the resumed (foreground) one.
     */
    public static boolean isTopActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) return false;
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        // Activities without a lifecycle fall back to window focus.
        return activity.hasWindowFocus();
    }
}
