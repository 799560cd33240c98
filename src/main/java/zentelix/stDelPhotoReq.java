/*
 * Pairs a nested stReqComm with a list of strings and implements the JceStruct hooks over them,
 * the struct under tag 0 and the list under tag 1. stReqComm here is the type in package zentelix,
 * since no import names fenvonia.stReqComm. readFrom keeps static templates for both fields,
 * created on first use and shared by all instances.
 */
package zentelix;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class stDelPhotoReq extends JceStruct implements Cloneable {

    /**
     * Both fields start null, so writeTo receives nulls unless they are set first.
     */
    public stDelPhotoReq() {
        this.reqComm = null;

        this.vecPhotoId = null;

        setReqComm(this.reqComm);
        setVecPhotoId(this.vecPhotoId);
    }

    public stDelPhotoReq(stReqComm reqComm, ArrayList<String> vecPhotoId) {
        this.reqComm = reqComm;

        this.vecPhotoId = vecPhotoId;

        setReqComm(this.reqComm);
        setVecPhotoId(this.vecPhotoId);
    }

    public String className() {
        return "zentelix.stDelPhotoReq";
    }

    public String fullClassName() {
        return "zentelix.stDelPhotoReq";
    }

    public stReqComm getReqComm() {
        return this.reqComm;
    }

    public void setReqComm(stReqComm reqComm) {
        this.reqComm = reqComm;
    }

    public ArrayList<String> getVecPhotoId() {
        return this.vecPhotoId;
    }

    public void setVecPhotoId(ArrayList<String> vecPhotoId) {
        this.vecPhotoId = vecPhotoId;
    }

    /**
     * Returns false for null, otherwise casts o and compares reqComm, then the list passed as
     * Object; && skips the list once the first comparison is false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        stDelPhotoReq p = (stDelPhotoReq) o;
        return (com.qq.taf.jce.g.a(this.reqComm, p.reqComm))
                && (com.qq.taf.jce.g.a((Object) this.vecPhotoId, (Object) p.vecPhotoId));
    }

    /**
     * Prints a stack trace each call and returns 0 for every instance.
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
     * Tag 0 carries reqComm and tag 1 the list; readFrom uses the same pairing.
     */
    public void writeTo(com.qq.taf.jce.f _os) {
        _os.a(reqComm, 0);
        _os.a(vecPhotoId, 1);
    }

    /**
     * The unchecked cast of the returned Object back to ArrayList<String> is why the warning is
     * suppressed.
     */
    @SuppressWarnings("unchecked")
    public void readFrom(com.qq.taf.jce.e _is) {
        // Template created once and shared across all instances; the returned struct replaces
        // reqComm rather than the template being stored.
        if (cache_reqComm == null) {
            cache_reqComm = new stReqComm();
        }
        reqComm = (stReqComm) _is.b(cache_reqComm, 0, true);
        // The single "" element is the only part of the template holding the element type at run
        // time, since generic types are erased.
        if (cache_vecPhotoId == null) {
            cache_vecPhotoId = new ArrayList<String>();
            String element = "";
            cache_vecPhotoId.add(element);
        }
        vecPhotoId = (ArrayList<String>) _is.a((Object) cache_vecPhotoId, 1, true);
    }

    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
        _ds.a(reqComm, "reqComm");
        _ds.a(vecPhotoId, "vecPhotoId");
    }
    
    /**
     * Stored by reference, so callers and this object share one list.
     */
    public stReqComm reqComm;
    public ArrayList<String> vecPhotoId;
    
    /**
     * Static templates, set lazily without locking and never cleared.
     */
    static stReqComm cache_reqComm;
    static ArrayList<String> cache_vecPhotoId;
}
