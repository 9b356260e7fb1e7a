// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.stream.sender.rtmp;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends the stream to an RTMP push URL. The stand-in connects to nothing: connect() reports
 * connecting, then, on the main thread, connected for an rtmp:// URL and a failed publish for
 * anything else.
 */
public class RtmpSender {

    public interface OnSenderListener {
        void onConnecting();

        void onConnected();

        void onDisConnected();

        void onPublishFail();

        void onNetGood();

        void onNetBad();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String address;
    private int width;
    private int height;
    private int sampleRate;
    private int sampleSize;
    private boolean isStereo;
    private OnSenderListener listener;
    private boolean connected;

    public void setAddress(String url) {
        address = url;
    }

    public String getAddress() {
        return address;
    }

    public void setVideoParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setAudioParams(int sampleRate, int sampleSize, boolean isStereo) {
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.isStereo = isStereo;
    }

    public void setSenderListener(OnSenderListener listener) {
        this.listener = listener;
    }

    public void connect() {
        final String url = address;
        handler.post(() -> {
            if (listener != null) listener.onConnecting();
            connected = url != null && url.startsWith("rtmp://");
            if (listener == null) return;
            if (connected) {
                listener.onConnected();
            } else {
                listener.onPublishFail();
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void stop() {
        connected = false;
    }
}
