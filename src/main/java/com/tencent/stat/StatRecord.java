/*
 * Holds identifiers (ui, mc, mid, aid) plus a version and timestamp, converts them to and from
 * JSON under the KEY_ constants, and compares two records to decide which is newer. fromJson and
 * toJson share the same six keys. statType is not among them, so a record rebuilt from JSON always
 * has statType 0, TYPE_DEFAULT. Parse and serialize errors are logged through the shared
 * StatLogger instead of being thrown.
 */
package com.tencent.stat;

import com.tencent.stat.util.StatUtil;
import com.tencent.stat.util.StatLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatRecord {

    public static final String KEY_UI = "ui";
    public static final String KEY_MC = "mc";
    public static final String KEY_MID = "mid";
    public static final String KEY_AID = "aid";
    public static final String KEY_TS = "ts";
    public static final String KEY_VER = "ver";
    public static final String KEY_DEVICE_INFO = "__MTA_DEVICE_INFO__";

    private static StatLogger LOGGER = StatUtil.getLogger();

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_REALTIME = 1;
    public static final int TYPE_BATCH = 2;

    private String ui = null;

    private String mc = null;

    private String aid = null;

    /**
     * Defaults to "0" rather than null, so two records whose mid was never set count as equal
     * under compare.
     */
    private String mid = "0";

    private int version = 0;

    private long timestamp = 0;

    private int statType;

    StatRecord() {
    }

    StatRecord(String ui, String mc, int statType) {
        this.ui = ui;
        this.mc = mc;
        this.statType = statType;
    }

    /**
     * Never returns null: keys that are absent or JSON null keep their defaults. If the text is
     * not valid JSON, or a value cannot be read as the needed type, the fields set before the
     * failure remain and the partly filled record is returned.
     */
    static StatRecord fromJson(String json) {
        StatRecord sr = new StatRecord();
        try {
            JSONObject o = new JSONObject(json);
            if (!o.isNull(StatRecord.KEY_UI))
                sr.setUi(o.getString(StatRecord.KEY_UI));
            if (!o.isNull(StatRecord.KEY_MC))
                sr.setMc(o.getString(StatRecord.KEY_MC));
            if (!o.isNull(StatRecord.KEY_MID))
                sr.setMid(o.getString(StatRecord.KEY_MID));
            if (!o.isNull(StatRecord.KEY_AID))
                sr.setAid(o.getString(StatRecord.KEY_AID));
            if (!o.isNull(StatRecord.KEY_TS))
                sr.setTimestamp(o.getLong(StatRecord.KEY_TS));
            if (!o.isNull(StatRecord.KEY_VER))
                sr.setVersion(o.getInt(StatRecord.KEY_VER));
        } catch (JSONException e) {
            LOGGER.error(e);
        }

        return sr;

    }

    int getVersion() {
        return version;
    }

    /**
     * Returns 0 when both mids are equal; otherwise orders by version,
     * then by timestamp (1 if this one is newer, -1 if older). A null
     * other counts as older.
     */
    int compare(StatRecord other) {
        if (null == other)
            return 1;

        String mid1 = this.getMid();
        String mid2 = other.getMid();
        // Matching mids short-circuit the version and timestamp checks, so equal mids give 0 even
        // when the versions differ.
        if (null != mid1 && null != mid2 && mid1.equals(mid2))
            return 0;

        int version1 = this.getVersion();
        int version2 = other.getVersion();

        // Example: versions 3 vs 2 give 1; equal versions with timestamps 100 vs 200 give -1;
        // equal versions and timestamps give 0.
        int ret = -1;
        if (version1 > version2)
            ret = 1;
        else if (version1 == version2) {
            long ts1 = this.getTimestamp();
            long ts2 = other.getTimestamp();

            if (ts1 > ts2)
                ret = 1;
            else if (ts1 == ts2)
                ret = 0;
        }

        return ret;
    }

    void setVersion(int version) {
        this.version = version;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    long getTimestamp() {
        return this.timestamp;
    }

    void setStatType(int statType) {
        this.statType = statType;
    }

    void setAid(String aid) {
        this.aid = aid;

    }

    JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            StatUtil.jsonPut(o, StatRecord.KEY_UI, this.ui);
            StatUtil.jsonPut(o, StatRecord.KEY_MC, this.mc);
            StatUtil.jsonPut(o, StatRecord.KEY_MID, this.mid);
            StatUtil.jsonPut(o, StatRecord.KEY_AID, this.aid);
            // ts and ver are always written directly, while the four string keys go through
            // StatUtil.jsonPut.
            o.put(StatRecord.KEY_TS, this.timestamp);
            o.put(StatRecord.KEY_VER, this.version);
        } catch (JSONException e) {
            LOGGER.error(e);
        }

        return o;
    }

    void setMid(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return this.mid;
    }

    void setUi(String ui) {
        this.ui = ui;
    }

    public String getUi() {
        return ui;
    }

    void setMc(String mc) {
        this.mc = mc;
    }

    public String getMc() {
        return mc;
    }

    public int getStatType() {
        return statType;
    }

    @Override
    public String toString() {
        // The text is the same six-key JSON that fromJson reads back.
        return toJson().toString();
    }

}
