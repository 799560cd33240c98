/* Stand-in for the crash SDK's stored record: one row of AnalyticsDao's table (type, status, time, data and the
   crash fields it is looked up by). */
package com.tencent.feedback.network.db;

public class AnalyticsRecord {
    final int type;
    final int status;
    final long time;
    final byte[] data;
    String exATS;
    int exCS;
    String exSH;
    private long id;

    public AnalyticsRecord(int type, int status, long time, byte[] data) {
        this.type = type;
        this.status = status;
        this.time = time;
        this.data = data;
    }

    public void setExATS(String exATS) {
        this.exATS = exATS;
    }

    public void setExCS(int exCS) {
        this.exCS = exCS;
    }

    public void setExSH(String exSH) {
        this.exSH = exSH;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }
}
