package com.tencent.ibg.camera.common;

/** A view or holder that frees its bitmaps when its screen lets it go. */
public interface Releasable {
    void release();
}
