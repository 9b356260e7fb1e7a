// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.kk.taurus.playerbase.assist.InterEvent;

/**
 * A receiver with a view, which the video view lays over the picture (covers of a higher level on top).
 * The view is made in the constructor (onCreateCoverView).
 */
public abstract class BaseCover extends BaseReceiver {
    private static final int LEVEL_LOW = 0;
    private static final int LEVEL_MEDIUM = 1 << 5;
    private static final int LEVEL_HIGH = 1 << 6;

    private final View mCoverView;

    public BaseCover(Context context) {
        super(context);
        mCoverView = onCreateCoverView(context);
        mCoverView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onCoverAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onCoverDetachedToWindow();
            }
        });
    }

    protected abstract View onCreateCoverView(Context context);

    protected void onCoverAttachedToWindow() {
    }

    protected void onCoverDetachedToWindow() {
    }

    public final View getView() {
        return mCoverView;
    }

    public int getCoverLevel() {
        return levelLow(0);
    }

    protected final int levelLow(int priority) {
        return LEVEL_LOW + priority;
    }

    protected final int levelMedium(int priority) {
        return LEVEL_MEDIUM + priority;
    }

    protected final int levelHigh(int priority) {
        return LEVEL_HIGH + priority;
    }

    protected final void setCoverVisibility(int visibility) {
        mCoverView.setVisibility(visibility);
    }

    @SuppressWarnings("unchecked")
    protected final <T extends View> T findViewById(int id) {
        return (T) mCoverView.findViewById(id);
    }

    protected final void requestPause(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_PAUSE, bundle);
    }

    protected final void requestResume(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_RESUME, bundle);
    }

    protected final void requestStop(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_STOP, bundle);
    }

    protected final void requestRetry(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_RETRY, bundle);
    }
}
