/*
 * Exposes native face detection, landmark, image generation and scoring routines from a native
 * library chosen when the class loads. The static block asks ArmDetect about the CPU, and
 * initializing ArmDetect loads its own library first, so that library must be present before
 * QQFace is used. Only FaceAttribute has Java logic: it makes sure the native attribute routine
 * gets an ARGB_8888 bitmap, converting RGB_565 input to a temporary copy that it recycles
 * afterwards.
 */
package com.tencent.qqface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.tencent.qqpicshow.util.ArmDetect;

public class QQFace {
    static {
        // The qqface_v7 build is picked only when both checks pass; an ARMv7 CPU without NEON
        // still gets the plain qqface library.
        if (ArmDetect.isAboveV7() && ArmDetect.hasNeon()) {
            System.loadLibrary("qqface_v7");
        } else {
            System.loadLibrary("qqface");
        }
    }

    public static native FaceInfo[] DetectFace(Bitmap bitmap);

    public static native FaceInfo[] DetectFaceWithEyes(Bitmap bitmap);

    public static native int[] GetControlPointsAndCurve(Bitmap bitmap,
                                                        FaceInfo record, Point[] points);

    public static native float[] GenerateHeaderImage(Bitmap input, Bitmap output,
                                                     float[] scales, String camera);

    public static native int FaceFlag(Bitmap input, Bitmap output,
                                      String script, FaceInfo record, Point[] points, int count,
                                      int signType, int signColor);

    public static native int HoneyScore(Bitmap bmp1, Bitmap bmp2);

    public static native int GenerateDynamicEmotion(Bitmap input, float[] scales,
                                                    String[] out, String script, String[] records, String flag);

    public static native int GenerateDynamicEmotionN(Bitmap[] inputs, float[][] scales,
                                                     String[] out, String script, String[] records, String flag);

    private static native FaceInfo[] nativeFaceAttribute(Bitmap bitmap);

    public static FaceInfo[] FaceAttribute(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        Bitmap bmp = null;
        // Only RGB_565 is converted; every other config goes to the native call unchanged.
        switch (config) {
            case RGB_565:
                bmp = convert(bitmap, Bitmap.Config.ARGB_8888);
                break;
            default:
                bmp = bitmap;
                break;
        }

        FaceInfo[] records = nativeFaceAttribute(bmp);

        // Only the converted copy is owned here
        if (bmp != bitmap) {
            bmp.recycle();
        }

        return records;
    }

    private static Bitmap convert(Bitmap src, Bitmap.Config config) {

        // The copy keeps the source size and is drawn at the origin with no Paint, so pixels map
        // one to one into the new config.
        Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), config);
        Canvas cvs = new Canvas(bmp);
        cvs.drawBitmap(src, 0, 0, null);

        return bmp;
    }
}
