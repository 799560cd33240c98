/*
 * Build events of a sticker task. SingleDemotionEmotion.onInit calls onThemeChanged with an empty
 * title when the output folder exists, or onEmotionRemoved(-1, 1000, -1, count) when it cannot be
 * created.
 */
package com.tencent.demotionsticker;

/**
 * Events of a DemotionTask, raised on the building thread.
 */
public interface EmotionEventListener {
    void onEmotionAdded(int themeId, int itemId, String path, int count);

    void onEmotionChanged(int themeId, int itemId, int code, int count);

    void onEmotionRemoved(int themeId, int itemId, int code, int count);

    void onThemeChanged(String title, int count);
}
