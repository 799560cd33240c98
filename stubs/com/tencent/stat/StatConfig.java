/* Stand-in for the stat SDK's settings: the largest batch of events sent at once, and the server configuration
   entries applied, latest per type. */
package com.tencent.stat;

import java.util.HashMap;
import java.util.Map;

public class StatConfig {
    static final Map<String, ConfigEntry> configs = new HashMap<String, ConfigEntry>();
    private static int maxBatchSize = 30;

    public static int getMaxBatchSize() {
        return maxBatchSize;
    }

    static synchronized void applyConfig(ConfigEntry entry) {
        configs.put(entry.type, entry);
    }
}
