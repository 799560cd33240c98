package com.tencent.qqface;

/**
 * A face found by the native face library, as its detection calls return it.
 */
public class FaceInfo {
}
