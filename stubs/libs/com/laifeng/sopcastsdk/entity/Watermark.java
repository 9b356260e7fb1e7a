// Stand-in for the SopCast SDK (outside code that can't be had here): only the members this app calls.
package com.laifeng.sopcastsdk.entity;

import android.graphics.Bitmap;

/** An image laid over the stream: its size, the corner it sits in and its margins. */
public class Watermark {

    public final Bitmap markImg;
    public final int width;
    public final int height;
    public final int orientation;
    public final int vMargin;
    public final int hMargin;

    public Watermark(Bitmap img, int width, int height, int orientation, int vmargin, int hmargin) {
        this.markImg = img;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.vMargin = vmargin;
        this.hMargin = hmargin;
    }
}
