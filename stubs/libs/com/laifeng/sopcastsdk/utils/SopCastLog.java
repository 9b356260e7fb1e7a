// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.utils;

import android.util.Log;

public final class SopCastLog {

    private static boolean open = false;

    private SopCastLog() {
    }

    public static void isOpen(boolean isOpen) {
        open = isOpen;
    }

    public static void d(String tag, String msg) {
        if (open) Log.d(tag, msg);
    }
}
