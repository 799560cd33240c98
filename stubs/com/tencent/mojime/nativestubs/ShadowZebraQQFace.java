/* Stand-in for the native face library (qqface) behind com.tencent.zebra.util.qqface.QQFace (a
 * Robolectric shadow): a preview frame (NV21) is converted into the bitmap; no face is ever found,
 * so attributes come with no faces and makeup leaves the picture as it is. */
package com.tencent.mojime.nativestubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QQFace.class)
public class ShadowZebraQQFace {

    /**
     * Robolectric runs this in place of QQFace's own static initializer, and because this body is
     * empty, none of that initializer's work happens under this shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void YUV2Bitmap(byte[] data, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int luma = data[row * width + column] & 0xFF;
                int chroma = width * height + (row / 2) * width + (column & ~1);
                int v = (data[chroma] & 0xFF) - 128;
                int u = (data[chroma + 1] & 0xFF) - 128;
                int red = clamp(luma + (int) (1.402f * v));
                int green = clamp(luma - (int) (0.344f * u + 0.714f * v));
                int blue = clamp(luma + (int) (1.772f * u));
                pixels[row * width + column] = 0xFF000000 | (red << 16) | (green << 8) | blue;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    @Implementation
    public static QQFaceNode[] DetectFace(Bitmap bitmap, boolean bigFace) {
        return new QQFaceNode[0];
    }

    @Implementation
    public static QQFaceInfo FaceAttribute(Bitmap bitmap) {
        QQFaceInfo info = new QQFaceInfo();
        info.faceNodes = new QQFaceNode[0];
        return info;
    }

    @Implementation
    public static void FaceMakeup(Bitmap src, Bitmap dst, QQFaceInfo info, QQFace.FaceMakeupDegree degree) {
        if (src != dst) {
            new Canvas(dst).drawBitmap(src, 0, 0, null);
        }
    }
}
