/*
 * Finds the cached DOM of the watermark whose sid is current and marks its element tree for a new
 * layout, then asks the data manager for a refresh.
 */
package com.tencent.zebra.logic.manager;

import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;

/**
 * Lays the current watermark out again, e.g. after another font was chosen, and asks the screen
 * for a refresh.
 */
public class WatermarkUpdater {

    public static void update() {
        WaterMarkDomData dom = MemoryCacheManager.getInstance()
                .getDomData(WatermarkDataManager.getInstance().getCurrentSid());
        if (dom != null && dom.rootElement != null) {
            dom.rootElement.invalidateChildren();
        }
        // The refresh is requested even when no DOM is cached, so the screen still redraws.
        DataManager.getInstance().requestRefresh();
    }
}
