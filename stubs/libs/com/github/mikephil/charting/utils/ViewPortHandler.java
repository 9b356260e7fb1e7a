// Stand-in for the MPAndroidChart library (outside code that can't be had here): only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/** Holds the chart's zoom/drag matrix. */
public class ViewPortHandler {

    private final Matrix matrixTouch = new Matrix();

    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        matrixTouch.set(newMatrix);
        if (invalidate) chart.invalidate();
        return matrixTouch;
    }

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }
}
