/*
 * Process-wide holder for the caller's request parameters (uid, sid, version, output Uri and
 * platform), filled from a Bundle by loadFromBundle. setDataLegal records a flag and, when the
 * flag is true, copies the share topic of the current watermark from the memory cache into topic.
 * reset drops the instance so the next getInstance returns an object with default field values.
 */
package com.tencent.zebra.logic.data;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.cache.WatermarkCache;
import com.tencent.zebra.util.log.FileLogger;

public class ProxyData {

    /**
     * Bundle keys read by loadFromBundle; topic is not read from the Bundle there and is set only
     * by setDataLegal.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_SID = "sid";
    public static final String KEY_VERSION = "version";
    public static final String KEY_TOPIC = "topic";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_OUTPUT = "output";

    public static final int PLATFORM_PRIMARY = 1;

    public String uid = "";
    public String sid = "";
    public String version = "";
    public Uri outputUri;
    public int platform = 0;
    public String topic = "";
    public volatile boolean enabled = true;

    /**
     * Volatile so a value set by setDataLegal on one thread is seen by readers on another.
     * dataLegalSet lets callers tell "set to false" apart from "never set".
     */
    private volatile boolean legacy = false;
    private volatile boolean dataLegalSet = false;

    private static ProxyData instance = null;

    /**
     * The first call creates the instance and later calls return it, until reset clears it.
     */
    public static ProxyData getInstance() {
        if (instance == null) {
            synchronized (ProxyData.class) {
                if (instance == null) {
                    synchronized (ProxyData.class) {
                        instance = new ProxyData();
                    }
                }
            }
        }

        return instance;
    }

    /** Drops the state of the request before: the next getInstance starts from the defaults. */
    public static void reset() {
        synchronized (ProxyData.class) {
            instance = null;
        }
    }

    /**
     * Only keys present in the Bundle overwrite a field; others keep their current values. A
     * present key mapped to null sets uid, sid, version or outputUri to null, replacing the
     * empty-string default.
     */
    public void loadFromBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(KEY_UID)) {
                uid = bundle.getString(KEY_UID);
            }
            if (bundle.containsKey(KEY_SID)) {
                sid = bundle.getString(KEY_SID);
            }
            if (bundle.containsKey(KEY_VERSION)) {
                version = bundle.getString(KEY_VERSION);
            }
            if (bundle.containsKey(KEY_OUTPUT)) {
                outputUri = bundle.getParcelable(KEY_OUTPUT);
            }
            if (bundle.containsKey(KEY_PLATFORM)) {
                platform = bundle.getInt(KEY_PLATFORM);
            }
        }
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    /**
     * Once called, isDataLegalSet returns true whatever the value passed. With true, topic is
     * replaced only if a current sid exists, the cache exists and it holds a dom for that sid; any
     * missing step leaves topic as it was.
     */
    public void setDataLegal(boolean legacy) {
        FileLogger.debug("ProxyActivity", "ProxyDataManager setDataLegal legacy:" + legacy);
        this.legacy = legacy;
        dataLegalSet = true;

        if (legacy) {
            String sid = WatermarkDataManager.getInstance().getCurrentSid();
            if (!TextUtils.isEmpty(sid)) {
                WatermarkCache watermarkCache = MemoryCacheManager.getInstance().getWatermarkCache();
                if (watermarkCache != null) {
                    WaterMarkDomData dom = watermarkCache.getDom(sid);
                    if (dom != null) {
                        topic = dom.getShareTopic();
                    }
                }
            }
        }
    }

    public boolean isLegacy() {
        return legacy;
    }

    public boolean isDataLegalSet() {
        return dataLegalSet;
    }

    /**
     * True only when platform is exactly 1.
     */
    public boolean isPrimaryPlatform() {
        return (platform == PLATFORM_PRIMARY);
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

}
