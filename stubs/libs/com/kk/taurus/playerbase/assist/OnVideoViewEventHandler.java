// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

import com.kk.taurus.playerbase.widget.BaseVideoView;

/**
 * Receives every event a receiver sends (notifyReceiverEvent, requestPause, ...) and carries out the
 * requests on the video view.
 */
public class OnVideoViewEventHandler {

    public void onAssistHandle(BaseVideoView assist, int eventCode, Bundle bundle) {
        switch (eventCode) {
            case InterEvent.CODE_REQUEST_PAUSE:
                requestPause(assist, bundle);
                break;
            case InterEvent.CODE_REQUEST_RESUME:
                requestResume(assist, bundle);
                break;
            case InterEvent.CODE_REQUEST_STOP:
                requestStop(assist, bundle);
                break;
            case InterEvent.CODE_REQUEST_RETRY:
                requestRetry(assist, bundle != null ? bundle : new Bundle());
                break;
        }
    }

    public void requestPause(BaseVideoView videoView, Bundle bundle) {
        videoView.pause();
    }

    public void requestResume(BaseVideoView videoView, Bundle bundle) {
        if (videoView.isInPlaybackState()) {
            videoView.resume();
        } else {
            requestRetry(videoView, bundle != null ? bundle : new Bundle());
        }
    }

    public void requestStop(BaseVideoView videoView, Bundle bundle) {
        videoView.stop();
    }

    /** Plays the data source again from the position in the bundle ("position"), else from the current one. */
    public void requestRetry(BaseVideoView videoView, Bundle bundle) {
        int position = bundle != null && bundle.containsKey("position") ? bundle.getInt("position") : videoView.getCurrentPosition();
        videoView.rePlay(position);
    }
}
