/*
 * A callback for finished face images. InterDemotionConfig stores one through setCallback.
 */
package com.tencent.demotionsticker;

import android.graphics.Bitmap;

/**
 * Receives the face images built by EmotionWorker: one face with its outlines and head id, or two
 * faces at once.
 */
public interface BitmapFrameCallback {
    void onBitmapFrame(Bitmap bitmap, float[] outlines, int headId);

    void onBitmapFrames(Bitmap[] bitmaps, float[][] outlines, int[] headIds);
}
