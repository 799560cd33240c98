/* Stand-in for the stat SDK's settings: the largest batch of events sent at once; server configuration entries
   applied change nothing. */
package com.tencent.stat;

public class StatConfig {
    private static int maxBatchSize = 30;

    public static int getMaxBatchSize() {
        return maxBatchSize;
    }

    static void applyConfig(ConfigEntry entry) {
    }
}
