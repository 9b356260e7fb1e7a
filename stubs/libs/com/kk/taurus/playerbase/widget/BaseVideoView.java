// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

/**
 * The video view without a decoder: it keeps the data source, the state, the position (which runs on while
 * started) and the speed, and reports each change as a player event to its listener and its receivers. The
 * covers of the receiver group are laid over it; their events go to the other receivers and to the event
 * handler.
 */
public class BaseVideoView extends FrameLayout {
    private final FrameLayout mCoverContainer;
    private DataSource mDataSource;
    private int mState = IPlayer.STATE_IDLE;
    private int mPosition;
    private long mStartedAt;
    private float mSpeed = 1f;
    private ReceiverGroup mReceiverGroup;
    private OnPlayerEventListener mOnPlayerEventListener;
    private OnVideoViewEventHandler mEventHandler;

    private final OnReceiverEventListener mInternalReceiverEventListener = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            if (mEventHandler != null) {
                mEventHandler.onAssistHandle(BaseVideoView.this, eventCode, bundle);
            }
            if (mReceiverGroup != null) {
                for (IReceiver receiver : mReceiverGroup.getReceivers()) {
                    receiver.onReceiverEvent(eventCode, bundle);
                }
            }
        }
    };

    private final IReceiverGroup.OnReceiverGroupChangeListener mGroupChangeListener = new IReceiverGroup.OnReceiverGroupChangeListener() {
        @Override
        public void onReceiverAdd(String key, IReceiver receiver) {
            attachReceiver(receiver);
        }

        @Override
        public void onReceiverRemove(String key, IReceiver receiver) {
            detachReceiver(receiver);
        }
    };

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCoverContainer = new FrameLayout(context);
        addView(mCoverContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        this.mOnPlayerEventListener = onPlayerEventListener;
    }

    public void setEventHandler(OnVideoViewEventHandler eventHandler) {
        this.mEventHandler = eventHandler;
    }

    public void setReceiverGroup(ReceiverGroup receiverGroup) {
        if (mReceiverGroup != null) {
            mReceiverGroup.setOnReceiverGroupChangeListener(null);
            for (IReceiver receiver : mReceiverGroup.getReceivers()) detachReceiver(receiver);
        }
        mReceiverGroup = receiverGroup;
        if (receiverGroup == null) return;
        receiverGroup.setOnReceiverGroupChangeListener(mGroupChangeListener);
        for (IReceiver receiver : receiverGroup.getReceivers()) attachReceiver(receiver);
    }

    public ReceiverGroup getReceiverGroup() {
        return mReceiverGroup;
    }

    private void attachReceiver(IReceiver receiver) {
        receiver.bindReceiverEventListener(mInternalReceiverEventListener);
        if (receiver instanceof BaseCover) {
            BaseCover cover = (BaseCover) receiver;
            int index = 0;
            // covers of a higher level go above (after) those of a lower one
            while (index < mCoverContainer.getChildCount()) {
                Object tag = mCoverContainer.getChildAt(index).getTag();
                if (tag instanceof Integer && (Integer) tag > cover.getCoverLevel()) break;
                index++;
            }
            View coverView = cover.getView();
            coverView.setTag(cover.getCoverLevel());
            mCoverContainer.addView(coverView, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void detachReceiver(IReceiver receiver) {
        receiver.bindReceiverEventListener(null);
        if (receiver instanceof BaseCover) {
            mCoverContainer.removeView(((BaseCover) receiver).getView());
        }
    }

    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
        mPosition = 0;
        mState = IPlayer.STATE_INITIALIZED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, null);
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public void start() {
        start(0);
    }

    /** Prepares the data source and starts at msc milliseconds; without a data source (or address) it reports an error. */
    public void start(int msc) {
        if (mDataSource == null || mDataSource.getData() == null || mDataSource.getData().isEmpty()) {
            mState = IPlayer.STATE_ERROR;
            dispatchErrorEvent(OnErrorEventListener.ERROR_EVENT_DATA_PROVIDER_ERROR, null);
            return;
        }
        mPosition = Math.max(msc, 0);
        // Here prepared and started are both reported at once, inside this call. The library's
        // player prepares the media asynchronously and reports these events later.
        mState = IPlayer.STATE_PREPARED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, null);
        mStartedAt = SystemClock.uptimeMillis();
        mState = IPlayer.STATE_STARTED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
    }

    public void pause() {
        if (mState != IPlayer.STATE_STARTED) return;
        mPosition = getCurrentPosition();
        mState = IPlayer.STATE_PAUSED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
    }

    public void resume() {
        if (mState != IPlayer.STATE_PAUSED) return;
        mStartedAt = SystemClock.uptimeMillis();
        mState = IPlayer.STATE_STARTED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, null);
    }

    public void stop() {
        if (mState == IPlayer.STATE_IDLE || mState == IPlayer.STATE_END) return;
        mPosition = getCurrentPosition();
        mState = IPlayer.STATE_STOPPED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
    }

    /** Starts the current data source again at msc milliseconds. */
    public void rePlay(int msc) {
        if (mDataSource != null) {
            start(msc);
        }
    }

    /** Stops and lets go of the data source and the receiver group. */
    public void stopPlayback() {
        mPosition = 0;
        mState = IPlayer.STATE_END;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
        mDataSource = null;
        if (mReceiverGroup != null) {
            for (IReceiver receiver : mReceiverGroup.getReceivers()) receiver.onReceiverUnBind();
        }
        setReceiverGroup(null);
    }

    public void setSpeed(float speed) {
        mPosition = getCurrentPosition();
        mStartedAt = SystemClock.uptimeMillis();
        // Here the speed only scales the computed position; no media is played at it.
        mSpeed = speed;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SPEED_CHANGE, null);
    }

    /** Unknown (0): no media is decoded. */
    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        if (mState == IPlayer.STATE_STARTED) {
            // Unlike the library, which reads the position from its decoder, this works it out
            // from elapsed uptime times the speed. For example, 2000 ms stored and 1500 ms elapsed
            // at speed 2 give 5000 ms.
            return mPosition + (int) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
        }
        return mPosition;
    }

    public int getState() {
        return mState;
    }

    public boolean isInPlaybackState() {
        return mState != IPlayer.STATE_ERROR && mState != IPlayer.STATE_IDLE && mState != IPlayer.STATE_INITIALIZED
                && mState != IPlayer.STATE_STOPPED && mState != IPlayer.STATE_END;
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        if (mReceiverGroup != null) {
            for (IReceiver receiver : mReceiverGroup.getReceivers()) receiver.onPlayerEvent(eventCode, bundle);
        }
        if (mOnPlayerEventListener != null) {
            mOnPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    private void dispatchErrorEvent(int eventCode, Bundle bundle) {
        if (mReceiverGroup != null) {
            for (IReceiver receiver : mReceiverGroup.getReceivers()) receiver.onErrorEvent(eventCode, bundle);
        }
    }
}
