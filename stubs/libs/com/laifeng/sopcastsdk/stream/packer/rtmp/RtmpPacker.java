// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.stream.packer.rtmp;

/** Packs encoded audio/video into RTMP (FLV) tags; it keeps the audio format it is given. */
public class RtmpPacker {

    private int sampleRate;
    private int sampleSize;
    private boolean isStereo;

    public void initAudioParams(int sampleRate, int sampleSize, boolean isStereo) {
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.isStereo = isStereo;
    }
}
