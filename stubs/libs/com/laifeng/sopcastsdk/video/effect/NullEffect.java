// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.video.effect;

import android.content.Context;

public class NullEffect extends Effect {

    public NullEffect(Context context) {
        super(context);
    }
}
