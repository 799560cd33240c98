/*
 * Lazily created singleton; mSceneStatus is made once with it and shared by every caller.
 * getInstance is synchronized, so two threads cannot make two instances.
 */
package com.tencent.watermark;

import com.tencent.zebra.ui.camera.GuidePaint;

/**
 * Holds the scene state the watermark views share: the highlight paint and its alpha.
 */
public class WatermarkManager {
    private static WatermarkManager instance;
    public GuidePaint mSceneStatus = new GuidePaint();

    public static synchronized WatermarkManager getInstance() {
        if (instance == null) {
            instance = new WatermarkManager();
        }
        return instance;
    }
}
