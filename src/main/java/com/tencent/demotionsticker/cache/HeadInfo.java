/*
 * Holds one head template's face landmarks, bounding rectangle and asset names, and turns those
 * names into bitmaps on request. HeadManager fills the fields from its JSON config, and the four
 * bitmap getters share one loader.
 */
package com.tencent.demotionsticker.cache;

import android.graphics.Bitmap;

import com.tencent.demotionsticker.DemotionBitmapUtil;

public class HeadInfo {
    public int id;
    public String maskUrl;
    public String displayUrl;
    public String altUrl;
    public String extraUrl;
    public float leftEyeX;
    public float leftEyeY;
    public float rightEyeX;
    public float rightEyeY;
    public float mouthX;
    public float mouthY;
    public int chinY;

    public int rectLeft;
    public int rectTop;
    public int rectRight;
    public int rectBottom;

    public Bitmap getMaskBitmap() {
        return loadBitmap(maskUrl);
    }

    public Bitmap getDisplayBitmap() {
        return loadBitmap(displayUrl);
    }

    public Bitmap getAltBitmap() {
        return loadBitmap(altUrl);
    }

    public Bitmap getExtraBitmap() {
        return loadBitmap(extraUrl);
    }

    private Bitmap loadBitmap(String url) {
        if (url == null)
            return null;
        return DemotionBitmapUtil.decodeFromPath("http://res/head/" + url, true);

    }

    @Override
    public String toString() {
        // Reports only the id, the left eye, the mouth and the display name; the right eye, chin
        // and rectangle are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("id:");
        sb.append(id);
        sb.append(",");

        sb.append("eyeX:");
        sb.append(leftEyeX);
        sb.append(",");

        sb.append("eyeY:");
        sb.append(leftEyeY);
        sb.append(",");

        sb.append("mouthX:");
        sb.append(mouthX);
        sb.append(",");

        sb.append("mouthY:");
        sb.append(mouthY);
        sb.append(",");

        sb.append("url:");
        sb.append(displayUrl);
        return sb.toString();
    }

}
