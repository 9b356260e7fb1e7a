// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.video.effect;

import android.content.Context;

/** A filter applied to the camera picture. */
public abstract class Effect {

    protected final Context context;

    protected Effect(Context context) {
        this.context = context;
    }
}
