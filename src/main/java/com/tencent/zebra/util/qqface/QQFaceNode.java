/*
 * Carries one face's rectangle, angle and numeric attributes from the native library, plus the
 * string ids derived from them; the copy constructor gives a separate node whose rectangle scale
 * can change without touching the source.
 */
package com.tencent.zebra.util.qqface;

import java.util.Arrays;

/** One face: its rectangle and the attributes the face library gives it. */
public class QQFaceNode {
    public int x;
    public int y;
    public int w;
    public int h;
    /** The face's angle in degrees. */
    public float angle;
    public int gender;
    public int beauty;
    public int expression;
    public int facePoem;
    public int honey;
    public int impression;
    public int[] fiveLines;
    /** Set from impression and fiveLines by WatermarkCache.computeIds. */
    public String impressionId;
    public String[] fiveLinesId;

    public QQFaceNode() {
    }

    public QQFaceNode(QQFaceNode node) {
        x = node.x;
        y = node.y;
        w = node.w;
        h = node.h;
        angle = node.angle;
        gender = node.gender;
        beauty = node.beauty;
        expression = node.expression;
        facePoem = node.facePoem;
        honey = node.honey;
        impression = node.impression;
        // Both arrays are cloned, so later edits to the copy's fiveLines or fiveLinesId leave the
        // source alone; null stays null.
        fiveLines = node.fiveLines == null ? null : node.fiveLines.clone();
        impressionId = node.impressionId;
        fiveLinesId = node.fiveLinesId == null ? null : node.fiveLinesId.clone();
    }

    /** Scales the rectangle. */
    public void scale(float scaleX, float scaleY) {
        // Each value is truncated toward zero, so x = 101 scaled by 0.5 gives 50, not 51.
        x = (int) (x * scaleX);
        y = (int) (y * scaleY);
        w = (int) (w * scaleX);
        h = (int) (h * scaleY);
    }

    @Override
    public String toString() {
        // angle, facePoem, honey and the two id fields are left out of the text.
        return "QQFaceNode{x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + ", gender=" + gender + ", beauty="
                + beauty + ", expression=" + expression + ", impression=" + impression + ", fiveLines="
                + Arrays.toString(fiveLines) + '}';
    }
}
