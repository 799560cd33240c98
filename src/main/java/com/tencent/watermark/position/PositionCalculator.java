/*
 * Static helpers that map a watermark between its landscape layout frame and the screen in the
 * rotated orientations. computeMoveMode picks the mode that computeClampedBounds then applies. The
 * bounds read WatermarkShow's viewport size, which must already be set when they are computed.
 */
package com.tencent.watermark.position;

import android.view.View;

import com.tencent.watermark.WMRelativeLayout;
import com.tencent.watermark.WatermarkShow;

/**
 * Positions of a movable watermark. In the rotated orientations the watermark is laid out in a
 * landscape frame shown at 3/4 scale in a band that starts 7/24 of the viewport width from the top;
 * the move mode tells which of the two rotations maps the frame to the screen.
 */
public class PositionCalculator {
    private static final float SCALE = 0.75f;

    /**
     * Layout position {left, top, width, height} for the orientation. baseSize holds the position
     * in the landscape frame (viewH x viewW); 270 degrees mirrors it in both directions.
     */
    public static int[] computeLayoutPos(int[] baseSize, int viewW, int viewH, int orientation) {
        // A copy, so baseSize is never changed. At 270 with viewW 100 and viewH 200, {10, 20, 30,
        // 40} becomes {160, 40, 30, 40}.
        int[] pos = new int[]{baseSize[0], baseSize[1], baseSize[2], baseSize[3]};
        if (orientation == 270) {
            pos[0] = viewH - baseSize[0] - baseSize[2];
            pos[1] = viewW - baseSize[1] - baseSize[3];
        }
        return pos;
    }

    /**
     * Screen bounds {left, top, right, bottom} of a watermark at frame bounds (left, top, right,
     * bottom): the frame corner goes back through the move mode's mapping, the size stays.
     */
    public static float[] computeClampedBounds(int left, int top, int right, int bottom, int moveMode) {
        int width = right - left;
        int height = bottom - top;
        int viewW = WatermarkShow.getInstance().mViewportW;
        int viewH = WatermarkShow.getInstance().mViewportH;
        // Computed in int before it becomes a float, so the fraction is dropped: viewW 1080 gives
        // 315.
        float offset = viewW * 7 / 24;
        if (moveMode == WMRelativeLayout.MODE_ROTATE_90) {
            float screenLeft = top * SCALE;
            float screenBottom = offset + (viewW - left) * SCALE;
            // Example at 90 with viewW 1080: frame bounds (100, 200, 300, 260) give screenLeft 150
            // and screenBottom 315 + 980 x 0.75 = 1050, so the result is {150, 990, 350, 1050};
            // width and height are not scaled.
            return new float[]{screenLeft, screenBottom - height, screenLeft + width, screenBottom};
        } else if (moveMode == WMRelativeLayout.MODE_ROTATE_270) {
            float screenTop = offset + left * SCALE;
            float screenRight = (viewH - top) * SCALE;
            return new float[]{screenRight - width, screenTop, screenRight, screenTop + height};
        }
        // Normal mode returns the bounds unchanged.
        return new float[]{left, top, right, bottom};
    }

    /**
     * The move mode of the orientation in force: the requested one when unlocked, else the
     * sensor's.
     */
    public static int computeMoveMode(View view, int orientation, boolean unlock, int sensorOrientation) {
        int actual = unlock ? orientation : sensorOrientation;
        if (actual == 90) {
            return WMRelativeLayout.MODE_ROTATE_90;
        } else if (actual == 270) {
            return WMRelativeLayout.MODE_ROTATE_270;
        }
        // 0, 180 and any other angle count as normal.
        return WMRelativeLayout.MODE_NORMAL;
    }
}
