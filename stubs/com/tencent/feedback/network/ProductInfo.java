/* Stand-in for the crash SDK's product description, sent in each request package: the device's OS, the product fields (empty: nothing
   registers a product), and what the last response told (gateway address, server time offset). */
package com.tencent.feedback.network;

import android.os.Build;

public class ProductInfo {
    private static final ProductInfo instance = new ProductInfo();

    private final String productId = "";
    private final String productVersion = "";
    private String gatewayIp = "";
    private long serverTimeOffset;

    public static ProductInfo getInstance() {
        return instance;
    }

    public String getHardwareOs() {
        return "Android " + Build.VERSION.RELEASE + ",level " + Build.VERSION.SDK_INT;
    }

    public int getPlatformId() {
        return 1;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getSdkId() {
        return "rqd";
    }

    public String getSdkVersion() {
        return "1.0";
    }

    public String getQua() {
        return productId + "_" + productVersion;
    }

    public String getProductIdentity() {
        return productId;
    }

    public String getReserved() {
        return "";
    }

    public synchronized String getGatewayIp() {
        return gatewayIp;
    }

    public synchronized void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public synchronized long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public synchronized void setServerTimeOffset(long serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }
}
