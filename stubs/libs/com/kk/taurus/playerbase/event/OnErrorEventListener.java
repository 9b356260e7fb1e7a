// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

/** Error events sent by BaseVideoView to every receiver of its group. */
public interface OnErrorEventListener {
    int ERROR_EVENT_DATA_PROVIDER_ERROR = -88000;
    int ERROR_EVENT_COMMON = -88011;

    void onErrorEvent(int eventCode, Bundle bundle);
}
