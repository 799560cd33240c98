/*
 * Results for each sticker. onItemAdded carries the gif path and onItemChanged carries a failure
 * code.
 */
package com.tencent.demotionsticker;

/**
 * A built sticker (its gif path) or a failed one (its code), on the thread of EmotionWorker's
 * creator.
 */
public interface ItemChangeListener {
    void onItemAdded(int themeId, int itemId, String path, int count);

    void onItemChanged(int themeId, int itemId, int code, int count);
}
