/*
 * Reports the outcome of StickerOutlineTask as a single code.
 */
package com.tencent.demotionsticker;

/**
 * Result of StickerOutlineTask: 0 when the face is ready for building, -1 otherwise.
 */
public interface IndexChangeListener {
    void onIndexChanged(int code);
}
