/* Stand-in for the stat SDK's settings: the largest batch of events sent at once and the address StatService
   posts batches to (none until set: the batches are then not sent); server configuration entries applied change
   nothing. */
package com.tencent.stat;

public class StatConfig {
    private static int maxBatchSize = 30;
    private static String reportUrl;

    public static int getMaxBatchSize() {
        return maxBatchSize;
    }

    static String getReportUrl() {
        return reportUrl;
    }

    public static void setReportUrl(String url) {
        reportUrl = url;
    }

    static void applyConfig(ConfigEntry entry) {
    }
}
