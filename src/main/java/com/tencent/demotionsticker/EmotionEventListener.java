package com.tencent.demotionsticker;

/**
 * Events of a DemotionTask, raised on the building thread.
 */
public interface EmotionEventListener {
    void onEmotionAdded(int type, int id, String path, int count);

    void onEmotionChanged(int type, int id, int code, int count);

    void onEmotionRemoved(int type, int id, int code, int count);

    void onThemeChanged(String title, int count);
}
