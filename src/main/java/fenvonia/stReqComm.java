/*
 * Carries two strings, a byte array and six numbers as public fields and implements the JceStruct
 * hooks over them. writeTo, readFrom and display all walk the fields in the order of tags 0 to 8.
 * Reading the byte array takes a template, kept in the static cache_vecSession, which the first
 * readFrom creates and every later call from any instance reuses. equals compares all nine fields,
 * while hashCode returns 0 for every instance.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

public final class stReqComm extends JceStruct implements Cloneable {

    /**
     * Strings start as "" and numbers as 0, but vecSession starts null, so writeTo receives null
     * at tag 6 unless a session array is set first.
     */
    public stReqComm() {
        this.sAppId = "";

        this.sUserId = "";

        this.iPostUin = 0L;

        this.iVersion = 0;

        this.iPlat = 0;

        this.iSource = 0;

        this.vecSession = null;

        this.iLoginID = 0L;

        this.iAuthType = 0L;

        setSAppId(this.sAppId);
        setSUserId(this.sUserId);
        setIPostUin(this.iPostUin);
        setIVersion(this.iVersion);
        setIPlat(this.iPlat);
        setISource(this.iSource);
        setVecSession(this.vecSession);
        setILoginID(this.iLoginID);
        setIAuthType(this.iAuthType);
    }

    /**
     * Keeps every argument as given; the byte array is stored by reference rather than copied, so
     * later changes the caller makes to it show through in this object.
     */
    public stReqComm(String sAppId, String sUserId, long iPostUin, int iVersion,
            int iPlat, int iSource, byte[] vecSession, long iLoginID, long iAuthType) {
        this.sAppId = sAppId;

        this.sUserId = sUserId;

        this.iPostUin = iPostUin;

        this.iVersion = iVersion;

        this.iPlat = iPlat;

        this.iSource = iSource;

        this.vecSession = vecSession;

        this.iLoginID = iLoginID;

        this.iAuthType = iAuthType;

        setSAppId(this.sAppId);
        setSUserId(this.sUserId);
        setIPostUin(this.iPostUin);
        setIVersion(this.iVersion);
        setIPlat(this.iPlat);
        setISource(this.iSource);
        setVecSession(this.vecSession);
        setILoginID(this.iLoginID);
        setIAuthType(this.iAuthType);
    }

    public String className() {
        return "fenvonia.stReqComm";
    }

    public String fullClassName() {
        return "fenvonia.stReqComm";
    }

    public String getSAppId() {
        return this.sAppId;
    }

    public void setSAppId(String sAppId) {
        this.sAppId = sAppId;
    }

    public String getSUserId() {
        return this.sUserId;
    }

    public void setSUserId(String sUserId) {
        this.sUserId = sUserId;
    }

    public long getIPostUin() {
        return this.iPostUin;
    }

    public void setIPostUin(long iPostUin) {
        this.iPostUin = iPostUin;
    }

    public int getIVersion() {
        return this.iVersion;
    }

    public void setIVersion(int iVersion) {
        this.iVersion = iVersion;
    }

    public int getIPlat() {
        return this.iPlat;
    }

    public void setIPlat(int iPlat) {
        this.iPlat = iPlat;
    }

    public int getISource() {
        return this.iSource;
    }

    public void setISource(int iSource) {
        this.iSource = iSource;
    }

    public byte[] getVecSession() {
        return this.vecSession;
    }

    public void setVecSession(byte[] vecSession) {
        this.vecSession = vecSession;
    }

    public long getILoginID() {
        return this.iLoginID;
    }

    public void setILoginID(long iLoginID) {
        this.iLoginID = iLoginID;
    }

    public long getIAuthType() {
        return this.iAuthType;
    }

    public void setIAuthType(long iAuthType) {
        this.iAuthType = iAuthType;
    }

    /**
     * Returns false for null and otherwise casts o to stReqComm; the nine g.a results are joined
     * with &&, so comparison stops at the first false, and the byte array is passed as an Object.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        stReqComm p = (stReqComm) o;
        return (com.qq.taf.jce.g.a((Object) this.sAppId, (Object) p.sAppId))
                && (com.qq.taf.jce.g.a((Object) this.sUserId, (Object) p.sUserId))
                && (com.qq.taf.jce.g.a(this.iPostUin, p.iPostUin))
                && (com.qq.taf.jce.g.a(this.iVersion, p.iVersion))
                && (com.qq.taf.jce.g.a(this.iPlat, p.iPlat))
                && (com.qq.taf.jce.g.a(this.iSource, p.iSource))
                && (com.qq.taf.jce.g.a((Object) this.vecSession, (Object) p.vecSession))
                && (com.qq.taf.jce.g.a(this.iLoginID, p.iLoginID))
                && (com.qq.taf.jce.g.a(this.iAuthType, p.iAuthType));
    }

    /**
     * Prints a stack trace on every call and returns 0, so all instances share one hash code.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null if super.clone throws CloneNotSupportedException; the assert fires only with
     * assertions enabled.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }

    /**
     * Tags 0 to 8 follow the field order: sAppId 0, sUserId 1, iPostUin 2 and so on up to
     * iAuthType 8; readFrom must use the same pairing.
     */
    public void writeTo(com.qq.taf.jce.f _os) {
        _os.c(sAppId, 0);
        _os.c(sUserId, 1);
        _os.a(iPostUin, 2);
        _os.a(iVersion, 3);
        _os.a(iPlat, 4);
        _os.a(iSource, 5);
        _os.a(vecSession, 6);
        _os.a(iLoginID, 7);
        _os.a(iAuthType, 8);
    }

    /**
     * Assigns each field from _is in tag order; the numeric reads also receive the field's present
     * value alongside the tag.
     */
    public void readFrom(com.qq.taf.jce.e _is) {
        sAppId = _is.a(0, true);
        sUserId = _is.a(1, true);
        iPostUin = _is.a(iPostUin, 2, true);
        iVersion = _is.a(iVersion, 3, true);
        iPlat = _is.a(iPlat, 4, true);
        iSource = _is.a(iSource, 5, true);
        // Built lazily on the first call, and the static field is checked and set without locking,
        // so two threads may each build one; both hold the same single zero byte.
        if (cache_vecSession == null) {
            cache_vecSession = new byte[1];
            cache_vecSession[0] = 0;
        }
        // Passes the shared template, never the instance's own vecSession, and the returned array
        // replaces the field.
        vecSession = _is.a(cache_vecSession, 6, true);
        iLoginID = _is.a(iLoginID, 7, true);
        iAuthType = _is.a(iAuthType, 8, true);
    }

    /**
     * Hands each field and its name to a c built from _os and _level, in tag order.
     */
    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
        _ds.a(sAppId, "sAppId");
        _ds.a(sUserId, "sUserId");
        _ds.a(iPostUin, "iPostUin");
        _ds.a(iVersion, "iVersion");
        _ds.a(iPlat, "iPlat");
        _ds.a(iSource, "iSource");
        _ds.a(vecSession, "vecSession");
        _ds.a(iLoginID, "iLoginID");
        _ds.a(iAuthType, "iAuthType");
    }
    
    public String sAppId;
    public String sUserId;
    public long iPostUin;
    public int iVersion;
    public int iPlat;
    public int iSource;
    /**
     * Null after the no-argument constructor and handed to writeTo as is.
     */
    public byte[] vecSession;
    public long iLoginID;
    public long iAuthType;
    
    /**
     * Static and shared by every instance; created by the first readFrom as a one-element array
     * holding 0, then reused unchanged.
     */
    static byte[] cache_vecSession;
}
