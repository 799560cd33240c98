/*
 * Pairs a nested stReqComm with one photo id string and implements the JceStruct hooks over them,
 * the struct under tag 0 and the string under tag 1. stReqComm resolves to the zentelix type,
 * since nothing imports another. readFrom keeps a static template for the struct, created on first
 * use and shared by all instances.
 */
package zentelix;

import com.qq.taf.jce.JceStruct;

public final class stGetPhotoReq extends JceStruct implements Cloneable {

    /**
     * reqComm starts null while sPhotoId starts as "".
     */
    public stGetPhotoReq() {
        this.reqComm = null;

        this.sPhotoId = "";

        setReqComm(this.reqComm);
        setSPhotoId(this.sPhotoId);
    }

    public stGetPhotoReq(stReqComm reqComm, String sPhotoId) {
        this.reqComm = reqComm;

        this.sPhotoId = sPhotoId;

        setReqComm(this.reqComm);
        setSPhotoId(this.sPhotoId);
    }

    public String className() {
        return "zentelix.stGetPhotoReq";
    }

    public String fullClassName() {
        return "zentelix.stGetPhotoReq";
    }

    public stReqComm getReqComm() {
        return this.reqComm;
    }

    public void setReqComm(stReqComm reqComm) {
        this.reqComm = reqComm;
    }

    public String getSPhotoId() {
        return this.sPhotoId;
    }

    public void setSPhotoId(String sPhotoId) {
        this.sPhotoId = sPhotoId;
    }

    /**
     * Returns false for null, otherwise casts o and compares reqComm then sPhotoId, skipping the
     * second once the first is false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        stGetPhotoReq p = (stGetPhotoReq) o;
        return (com.qq.taf.jce.g.a(this.reqComm, p.reqComm))
                && (com.qq.taf.jce.g.a((Object) this.sPhotoId, (Object) p.sPhotoId));
    }

    /**
     * Prints a stack trace on each call and returns 0 for every instance.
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
     * Returns null if super.clone throws CloneNotSupportedException.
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
     * Writes the struct at tag 0 and the string at tag 1, matching readFrom.
     */
    public void writeTo(com.qq.taf.jce.f _os) {
        _os.a(reqComm, 0);
        _os.c(sPhotoId, 1);
    }

    /**
     * Only the struct needs a template; the string read at tag 1 takes just the tag and flag.
     */
    public void readFrom(com.qq.taf.jce.e _is) {
        if (cache_reqComm == null) {
            cache_reqComm = new stReqComm();
        }
        reqComm = (stReqComm) _is.b(cache_reqComm, 0, true);
        sPhotoId = _is.a(1, true);
    }

    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
        _ds.a(reqComm, "reqComm");
        _ds.a(sPhotoId, "sPhotoId");
    }
    
    /**
     * Null after the no-argument constructor until set or read.
     */
    public stReqComm reqComm;
    public String sPhotoId;
    
    static stReqComm cache_reqComm;
}
