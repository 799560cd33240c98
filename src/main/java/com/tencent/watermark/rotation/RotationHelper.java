/*
 * Static helpers for a quarter clockwise turn of an element: one rewrites layout params in place,
 * and the other returns turned padding without touching the view.
 */
package com.tencent.watermark.rotation;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Turns an element's place in its frame a quarter turn clockwise, as PowerImageView.rotateImage
 * turns its bitmap.
 */
public class RotationHelper {

    /**
     * In a frame of width x height, the rect (left, top, w, h) turned by angle 90 becomes
     * (height - top - h, left, h, w). Other angles leave the params as they are.
     */
    public static void rotateLayoutParams(RelativeLayout.LayoutParams params, int width, int height, int angle) {
        // Only 90 is handled; 0, 180 and 270 return with the params unchanged.
        if (angle != 90) {
            return;
        }
        int left = params.leftMargin;
        int top = params.topMargin;
        int w = params.width;
        int h = params.height;
        params.leftMargin = height - top - h;
        params.topMargin = left;
        params.width = h;
        // Example: in a 320 x 100 frame, (10, 20, 50, 30) becomes (100 - 20 - 30, 10, 30, 50) =
        // (50, 10, 30, 50).
        params.height = w;
    }

    /**
     * Padding {left, top, right, bottom} of the view after the turn: at 90 the bottom padding
     * comes to the left, the left to the top, and so on.
     */
    public static int[] getRotatedPadding(View view, int angle) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        if (angle == 90) {
            // The caller applies the returned values; the view's padding is not changed here.
            return new int[]{bottom, left, top, right};
        }
        return new int[]{left, top, right, bottom};
    }
}
