/*
 * Pure function that swaps and mirrors rect coordinates for quarter and half turns, always
 * returning a new array.
 */
package com.tencent.watermark.geometry;

/**
 * Turns a rect {x, y, w, h} given in a view of width x height by the orientation compensation.
 */
public class RectRotator {

    /**
     * 90: the rect turns a quarter clockwise into a view of height x width; 270: counter-clockwise;
     * 180: half a turn. Other values return the rect as it is.
     */
    public static int[] rotate(int[] rect, int width, int height, int orientation) {
        int x = rect[0];
        int y = rect[1];
        int w = rect[2];
        int h = rect[3];
        switch (orientation) {
            case 90:
                // Example: {10, 20, 30, 40} in a 100 x 200 view at 90 gives {200 - 20 - 40, 10,
                // 40, 30} = {140, 10, 40, 30}.
                return new int[]{height - y - h, x, h, w};
            case 180:
                return new int[]{width - x - w, height - y - h, w, h};
            case 270:
                return new int[]{y, width - x - w, h, w};
            default:
                return new int[]{x, y, w, h};
        }
    }
}
