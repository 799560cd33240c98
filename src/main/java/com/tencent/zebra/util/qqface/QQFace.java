/*
 * Java face of the native qqface library, which the static block loads when the class is first
 * initialised; the calls form a chain in which a preview frame becomes a bitmap, DetectFace or
 * FaceAttribute find faces in it, and FaceMakeup uses the faces of a QQFaceInfo to draw a second
 * bitmap.
 */
package com.tencent.zebra.util.qqface;

import android.graphics.Bitmap;

/**
 * The face library of the watermark camera: preview frames to bitmaps, face detection, face
 * attributes (gender, beauty, expression...) and face makeup.
 */
public class QQFace {
    static {
        System.loadLibrary("qqface");
    }

    /** Degrees of the face makeup, as the cosmetic levels of the camera screens. */
    public enum FaceMakeupDegree {
        FaceMakeupDegreeNone, FaceMakeupDegreeWeak, FaceMakeupDegreeMiddle, FaceMakeupDegreeStrong;

        /** 0 none, 1 weak, 2 middle, 3 strong; other values are none. */
        public static FaceMakeupDegree faceMakeupDegreeFromInt(int degree) {
            FaceMakeupDegree[] degrees = values();
            // For example, 2 gives FaceMakeupDegreeMiddle, while -1 or 4 fall back to
            // FaceMakeupDegreeNone instead of throwing.
            return degree >= 0 && degree < degrees.length ? degrees[degree] : FaceMakeupDegreeNone;
        }
    }

    /** Writes an NV21 preview frame into the bitmap, which has the frame's size. */
    public static native void YUV2Bitmap(byte[] data, Bitmap bitmap);

    /** The faces in the bitmap; bigFace looks for large faces only. */
    public static native QQFaceNode[] DetectFace(Bitmap bitmap, boolean bigFace);

    /** The faces in the bitmap with their attributes. */
    public static native QQFaceInfo FaceAttribute(Bitmap bitmap);

    /** Draws src with makeup on the faces of info into dst. */
    public static native void FaceMakeup(Bitmap src, Bitmap dst, QQFaceInfo info, FaceMakeupDegree degree);
}
