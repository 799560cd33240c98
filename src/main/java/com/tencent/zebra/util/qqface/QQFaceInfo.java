/*
 * The type QQFace.FaceAttribute returns, holding an array of per-face nodes.
 */
package com.tencent.zebra.util.qqface;

/** The faces found in one picture. */
public class QQFaceInfo {
    public QQFaceNode[] faceNodes;
}
