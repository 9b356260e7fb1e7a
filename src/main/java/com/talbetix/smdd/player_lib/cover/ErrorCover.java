/*
 * One view serves both cases: show(boolean) sets its texts and mobileTip, and mobileTip then
 * decides what the single button does. Setting a new data source hides the cover. After the user
 * continues on mobile data, ignoreMobile stays true, so later starts are not paused again unless
 * setIgnoreMobile(false) is called.
 */
package com.talbetix.smdd.player_lib.cover;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talbetix.smdd.player_lib.R;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;

/**
 * Shown when playback fails (retry sends -301 so the host reloads the video), and, unless ignoreMobile,
 * when playback starts on mobile data (playback is paused until the user chooses to go on).
 */
public class ErrorCover extends BaseCover {
    private TextView mInfoText, mRetryText;
    private boolean ignoreMobile = false;
    /**
     * True while the cover shows the mobile-data tip, false while it shows an error.
     */
    private boolean mobileTip = false;

    public ErrorCover(Context context) {
        super(context);
    }

    public boolean getIgnoreMobile() {
        return ignoreMobile;
    }

    public void setIgnoreMobile(boolean ignoreMobile) {
        this.ignoreMobile = ignoreMobile;
    }

    @Override
    protected View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_error_cover, null);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        mInfoText = findViewById(R.id.error_cover_text);
        mRetryText = findViewById(R.id.error_cover_retry);
        mRetryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden first in both branches, so the cover is gone before playback resumes or
                // reloads.
                setCoverVisibility(View.GONE);
                if (mobileTip) {
                    ignoreMobile = true;
                    // Remembers the choice, then undoes the pause made in onPlayerEvent.
                    requestResume(null);
                } else {
                    notifyReceiverEvent(-301, null);
                }
            }
        });
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {
            setCoverVisibility(View.GONE);
        }
        // Both checks run for every event. The network is read afresh on each start.
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_START && !ignoreMobile && isMobileNetwork()) {
            show(true);
            requestPause(null);
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        // Every error code shows the error variant, and the bundle is ignored.
        show(false);
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public int getCoverLevel() {
        // High level, drawn above the low-level controller cover.
        return levelHigh(1);
    }

    private void show(boolean mobile) {
        mobileTip = mobile;
        mInfoText.setText(mobile ? R.string.player_mobile_tip : R.string.player_error_tip);
        mRetryText.setText(mobile ? R.string.player_mobile_continue : R.string.player_retry);
        setCoverVisibility(View.VISIBLE);
    }

    private boolean isMobileNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service, no active network, a disconnected network or any non-mobile
        // type each give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
