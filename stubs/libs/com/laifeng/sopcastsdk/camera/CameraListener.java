// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.camera;

public interface CameraListener {
    void onOpenSuccess();

    void onOpenFail(int error);

    void onCameraChange();
}
