// Stand-in for the Umeng share SDK (outside code that can't be had here): only the members this app calls.
package com.umeng.socialize.utils;

import android.content.Context;

/** The application context the SDK was set up with (null until set). */
public final class DeviceConfigInternal {

    public static Context context;

    private DeviceConfigInternal() {
    }
}
