/*
 * Each sensor angle goes to onDeviceOrientation. That method maps the angle to portrait or to one
 * of the two landscapes, and requests the result only when it differs from the last request.
 * enable() does nothing on devices that cannot detect orientation.
 */
package com.talbetix.smdd.player_lib.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * Turns the activity with the device while the system's auto-rotate setting is on.
 */
public class OrientationHelper {
    private final Activity activity;
    private final OrientationEventListener orientationEventListener;
    /**
     * The last requested value. Starting at UNSPECIFIED means the first recognised angle always
     * triggers a request.
     */
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public OrientationHelper(Activity activity) {
        this.activity = activity;
        orientationEventListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                onDeviceOrientation(orientation);
            }
        };
    }

    public void enable() {
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    public void disable() {
        orientationEventListener.disable();
    }

    private void onDeviceOrientation(int orientation) {
        // Unknown angles, such as a device lying flat, and auto-rotate being off both leave the
        // orientation alone.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN || !isAutoRotate()) return;
        int requested;
        // Angles between the bands, such as 45 or 200, return with no change, so tilts near a
        // boundary don't flip the screen. An angle of 90 gives reverse landscape, and 270 gives
        // landscape.
        if (orientation > 340 || orientation < 20) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation > 70 && orientation < 110) {
            requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation > 250 && orientation < 290) {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        if (requested != requestedOrientation) {
            requestedOrientation = requested;
            activity.setRequestedOrientation(requested);
        }
    }

    private boolean isAutoRotate() {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
