// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.laifeng.sopcastsdk.camera.CameraListener;
import com.laifeng.sopcastsdk.configuration.CameraConfiguration;
import com.laifeng.sopcastsdk.configuration.VideoConfiguration;
import com.laifeng.sopcastsdk.entity.Watermark;
import com.laifeng.sopcastsdk.stream.packer.rtmp.RtmpPacker;
import com.laifeng.sopcastsdk.stream.sender.rtmp.RtmpSender;
import com.laifeng.sopcastsdk.video.effect.Effect;

/**
 * The camera preview and live streamer. The stand-in shows no picture and opens no camera: it
 * keeps its settings, reports the camera open on resume, and start() succeeds once a packer and
 * a sender are set. In place of the camera's picture it shows a plain dark surface.
 */
public class CameraLivingView extends FrameLayout {

    public interface LivingStartListener {
        void startError(int error);

        void startSuccess();
    }

    private static final int NO_PACKER = 1;
    private static final int NO_SENDER = 2;

    private CameraConfiguration cameraConfiguration;
    private VideoConfiguration videoConfiguration;
    private CameraListener cameraListener;
    private LivingStartListener livingStartListener;
    private RtmpPacker packer;
    private RtmpSender sender;
    private Effect effect;
    private Watermark watermark;
    private boolean cameraOpen;
    private boolean living;
    private int videoBps;

    private static final int SURFACE = 0xFF1C1C1E;

    public CameraLivingView(Context context) {
        super(context);
        setBackgroundColor(SURFACE);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(SURFACE);
    }

    public void init() {
        living = false;
    }

    public void setCameraConfiguration(CameraConfiguration configuration) {
        cameraConfiguration = configuration;
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        videoConfiguration = configuration;
    }

    public void setCameraOpenListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void setLivingStartListener(LivingStartListener listener) {
        livingStartListener = listener;
    }

    public void setPacker(RtmpPacker packer) {
        this.packer = packer;
    }

    public void setSender(RtmpSender sender) {
        this.sender = sender;
    }

    /**
     * setEffect and setWatermark only keep the value in this stub, so no filter or watermark
     * reaches the picture; the SDK's view applies the filter and draws the watermark on what it
     * streams.
     */
    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    public void switchCamera() {
        if (cameraConfiguration != null) {
            cameraConfiguration = new CameraConfiguration.Builder()
                    .setOrientation(cameraConfiguration.orientation)
                    .setPreview(cameraConfiguration.width, cameraConfiguration.height)
                    .setFacing(cameraConfiguration.facing == CameraConfiguration.Facing.FRONT
                            ? CameraConfiguration.Facing.BACK : CameraConfiguration.Facing.FRONT)
                    .build();
        }
        if (cameraListener != null) cameraListener.onCameraChange();
    }

    public void start() {
        if (packer == null) {
            if (livingStartListener != null) livingStartListener.startError(NO_PACKER);
            return;
        }
        if (sender == null) {
            if (livingStartListener != null) livingStartListener.startError(NO_SENDER);
            return;
        }
        living = true;
        if (videoConfiguration != null) videoBps = videoConfiguration.maxBps;
        if (livingStartListener != null) livingStartListener.startSuccess();
    }

    public boolean isLiving() {
        return living;
    }

    /** Changes the stream's bit rate; only while living. */
    public boolean setVideoBps(int bps) {
        // The rate is only recorded here, and no encoder is changed.
        if (!living) return false;
        videoBps = bps;
        return true;
    }

    public void stop() {
        living = false;
    }

    public void pause() {
        cameraOpen = false;
    }

    /**
     * The open is reported at once on the calling thread, so onOpenFail is never called by this
     * stub.
     */
    public void resume() {
        if (!cameraOpen) {
            cameraOpen = true;
            if (cameraListener != null) cameraListener.onOpenSuccess();
        }
    }

    public void release() {
        living = false;
        cameraOpen = false;
        sender = null;
        packer = null;
    }
}
