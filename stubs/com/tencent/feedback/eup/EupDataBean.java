/* Stand-in for the crash SDK's crash record, stored serialized in AnalyticsDao's rows: its record type (2: a
   reported one, otherwise 1), time, thread stack summary, count, stack hash and row id. */
package com.tencent.feedback.eup;

import java.io.Serializable;

public class EupDataBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int reTP;
    private long exTM;
    private String exATS;
    private int exCS;
    private String exSH;
    private long cid;

    public int getReTP() {
        return reTP;
    }

    public long getExTM() {
        return exTM;
    }

    public String getExATS() {
        return exATS;
    }

    public int getExCS() {
        return exCS;
    }

    public String getExSH() {
        return exSH;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }
}
