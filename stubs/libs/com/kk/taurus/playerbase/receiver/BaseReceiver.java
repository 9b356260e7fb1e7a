// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;

/** A receiver with its context, group and key; its own events go to the video view it is set on. */
public abstract class BaseReceiver implements IReceiver {
    private final Context mContext;
    private IReceiverGroup mReceiverGroup;
    private OnReceiverEventListener mOnReceiverEventListener;
    private String mKey;

    public BaseReceiver(Context context) {
        this.mContext = context;
    }

    @Override
    public final void bindGroup(IReceiverGroup receiverGroup) {
        this.mReceiverGroup = receiverGroup;
    }

    @Override
    public final void bindReceiverEventListener(OnReceiverEventListener onReceiverEventListener) {
        this.mOnReceiverEventListener = onReceiverEventListener;
    }

    @Override
    public void onReceiverBind() {
    }

    @Override
    public void onReceiverUnBind() {
    }

    protected final GroupValue getGroupValue() {
        return mReceiverGroup.getGroupValue();
    }

    protected final Context getContext() {
        return mContext;
    }

    /** Sends an event to the other receivers of the group and to the video view's event handler. */
    protected final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (mOnReceiverEventListener != null) {
            mOnReceiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }

    final void setKey(String key) {
        this.mKey = key;
    }

    @Override
    public String getKey() {
        return mKey;
    }
}
