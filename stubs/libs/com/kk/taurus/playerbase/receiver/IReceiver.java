// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

/** A member of a ReceiverGroup: it hears the player, error and receiver events of the video view. */
public interface IReceiver {
    void bindGroup(IReceiverGroup receiverGroup);

    void bindReceiverEventListener(OnReceiverEventListener onReceiverEventListener);

    void onReceiverBind();

    void onReceiverUnBind();

    void onPlayerEvent(int eventCode, Bundle bundle);

    void onErrorEvent(int eventCode, Bundle bundle);

    void onReceiverEvent(int eventCode, Bundle bundle);

    String getKey();
}
