/* Stand-in for the crash SDK's strategy keeper: one upload and one security strategy per process, read from and
   saved to the shared preferences "feedback_strategy". */
package com.tencent.feedback.network.strategy;

import android.content.Context;
import android.content.SharedPreferences;

public class StrategyManager {
    private static StrategyManager instance;

    private UploadStrategy uploadStrategy;
    private SecurityStrategy securityStrategy;

    public static synchronized StrategyManager getInstance(Context context) {
        if (instance == null) {
            instance = new StrategyManager();
        }
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("feedback_strategy", Context.MODE_PRIVATE);
    }

    public synchronized UploadStrategy getUploadStrategy(Context context) {
        if (uploadStrategy == null) {
            SharedPreferences stored = preferences(context);
            uploadStrategy = new UploadStrategy();
            uploadStrategy.uploadServer = stored.getString("uploadServer", null);
            uploadStrategy.maxPackageSize = stored.getInt("maxPackageSize", 0);
            uploadStrategy.eupEnabled = stored.getBoolean("eupEnabled", false);
            uploadStrategy.grayEnabled = stored.getBoolean("grayEnabled", false);
            uploadStrategy.crashEnabled = stored.getBoolean("crashEnabled", false);
            uploadStrategy.testCount = stored.getInt("testCount", 0);
            uploadStrategy.uploadStrategy = stored.getString("uploadStrategy", null);
        }
        return uploadStrategy;
    }

    public synchronized void saveUploadStrategy(Context context, UploadStrategy strategy) {
        uploadStrategy = strategy;
        preferences(context).edit().putString("uploadServer", strategy.uploadServer)
                .putInt("maxPackageSize", strategy.maxPackageSize).putBoolean("eupEnabled", strategy.eupEnabled)
                .putBoolean("grayEnabled", strategy.grayEnabled).putBoolean("crashEnabled", strategy.crashEnabled)
                .putInt("testCount", strategy.testCount).putString("uploadStrategy", strategy.uploadStrategy).commit();
    }

    public synchronized SecurityStrategy getSecurityStrategy(Context context) {
        if (securityStrategy == null) {
            SharedPreferences stored = preferences(context);
            securityStrategy = new SecurityStrategy();
            securityStrategy.encryAlgorithm = stored.getInt("encryAlgorithm", -1);
            securityStrategy.encryKey = stored.getString("encryKey", null);
            securityStrategy.zipAlgorithm = stored.getInt("zipAlgorithm", -1);
        }
        return securityStrategy;
    }

    public synchronized void saveSecurityStrategy(Context context, SecurityStrategy strategy) {
        securityStrategy = strategy;
        preferences(context).edit().putInt("encryAlgorithm", strategy.encryAlgorithm)
                .putString("encryKey", strategy.encryKey).putInt("zipAlgorithm", strategy.zipAlgorithm).commit();
    }
}
