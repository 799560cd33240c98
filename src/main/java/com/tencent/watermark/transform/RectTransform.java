/*
 * Delegates to RectRotator, using the capture orientation as the turn to undo; angles other than
 * 90, 180 and 270 leave the rect as it is.
 */
package com.tencent.watermark.transform;

import com.tencent.watermark.geometry.RectRotator;

/**
 * Maps a face rect {x, y, w, h} found in a frame of width x height taken at origOrientation into the
 * upright frame.
 */
public class RectTransform {

    public static int[] transformRect(int[] rect, int width, int height, int origOrientation) {
        return RectRotator.rotate(rect, width, height, origOrientation);
    }
}
