/*
 * Plain holder whose constructor only copies its five arguments; the bounds stay in whatever units
 * the caller measured them in and are not checked against the view.
 */
package com.tencent.watermark;

import android.view.View;

/**
 * Bounds of a laid out element view (left, top, width, height), kept on the view so that elements
 * anchored to it can be placed beside it.
 */
public class WatermarkOptions {
    public View view;
    public int left;
    public int top;
    public int width;
    public int height;

    public WatermarkOptions(View view, int left, int top, int width, int height) {
        this.view = view;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
