// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.configuration;

/** The encoded stream's size and its bit-rate range (kbps). */
public final class VideoConfiguration {

    public final int width;
    public final int height;
    public final int minBps;
    public final int maxBps;

    private VideoConfiguration(Builder builder) {
        width = builder.width;
        height = builder.height;
        minBps = builder.minBps;
        maxBps = builder.maxBps;
    }

    public static class Builder {
        private int width = 640;
        private int height = 360;
        private int minBps = 300;
        private int maxBps = 800;

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
