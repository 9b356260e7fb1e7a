// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.configuration;

/** Which camera to open, its preview size and the screen orientation. */
public final class CameraConfiguration {

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public enum Facing {
        FRONT, BACK
    }

    public final Orientation orientation;
    public final int width;
    public final int height;
    public final Facing facing;

    private CameraConfiguration(Builder builder) {
        orientation = builder.orientation;
        width = builder.width;
        height = builder.height;
        facing = builder.facing;
    }

    public static class Builder {
        private Orientation orientation = Orientation.PORTRAIT;
        private int width = 1280;
        private int height = 720;
        private Facing facing = Facing.FRONT;

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setPreview(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
