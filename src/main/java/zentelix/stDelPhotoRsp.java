/*
 * Pairs a nested stRspComm with a list of Integers and implements the JceStruct hooks over them,
 * the struct under tag 0 and the list under tag 1. readFrom builds static templates for both
 * fields on first use and reuses them for every later read by any instance. Both fields default to
 * null.
 */
package zentelix;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class stDelPhotoRsp extends JceStruct implements Cloneable {

    /**
     * Both fields start null and stay so until set or read.
     */
    public stDelPhotoRsp() {
        this.rspComm = null;

        this.vecDelRes = null;

        setRspComm(this.rspComm);
        setVecDelRes(this.vecDelRes);
    }

    /**
     * Stores the list by reference, so later changes by the caller show through.
     */
    public stDelPhotoRsp(stRspComm rspComm, ArrayList<Integer> vecDelRes) {
        this.rspComm = rspComm;

        this.vecDelRes = vecDelRes;

        setRspComm(this.rspComm);
        setVecDelRes(this.vecDelRes);
    }

    public String className() {
        return "zentelix.stDelPhotoRsp";
    }

    public String fullClassName() {
        return "zentelix.stDelPhotoRsp";
    }

    public stRspComm getRspComm() {
        return this.rspComm;
    }

    public void setRspComm(stRspComm rspComm) {
        this.rspComm = rspComm;
    }

    public ArrayList<Integer> getVecDelRes() {
        return this.vecDelRes;
    }

    public void setVecDelRes(ArrayList<Integer> vecDelRes) {
        this.vecDelRes = vecDelRes;
    }

    /**
     * Returns false for null, otherwise casts o and compares rspComm then the list passed as
     * Object; && skips the second once the first is false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        stDelPhotoRsp p = (stDelPhotoRsp) o;
        return (com.qq.taf.jce.g.a(this.rspComm, p.rspComm))
                && (com.qq.taf.jce.g.a((Object) this.vecDelRes, (Object) p.vecDelRes));
    }

    /**
     * Prints a stack trace on each call and always returns 0.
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
     * Tags 0 and 1 must match those in readFrom.
     */
    public void writeTo(com.qq.taf.jce.f _os) {
        _os.a(rspComm, 0);
        _os.a(vecDelRes, 1);
    }

    /**
     * Suppresses the warning from the unchecked cast of the returned Object to ArrayList<Integer>.
     */
    @SuppressWarnings("unchecked")
    public void readFrom(com.qq.taf.jce.e _is) {
        // Built on the first call and shared by every instance; the result read at tag 0 replaces
        // rspComm.
        if (cache_rspComm == null) {
            cache_rspComm = new stRspComm();
        }
        rspComm = (stRspComm) _is.b(cache_rspComm, 0, true);
        // The one element, boxed 0, is the only run-time trace of Integer as the element type,
        // because generics are erased.
        if (cache_vecDelRes == null) {
            cache_vecDelRes = new ArrayList<Integer>();
            Integer element = 0;
            cache_vecDelRes.add(element);
        }
        vecDelRes = (ArrayList<Integer>) _is.a((Object) cache_vecDelRes, 1, true);
    }

    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
        _ds.a(rspComm, "rspComm");
        _ds.a(vecDelRes, "vecDelRes");
    }
    
    /**
     * Lists are kept by reference, not copied.
     */
    public stRspComm rspComm;
    public ArrayList<Integer> vecDelRes;

    /**
     * Static templates set lazily without locking and never reset.
     */
    static stRspComm cache_rspComm;
    static ArrayList<Integer> cache_vecDelRes;
}
