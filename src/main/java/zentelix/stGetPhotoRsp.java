/*
 * Pairs a nested stRspComm with a nested stUppPhoto and implements the JceStruct hooks over them,
 * the first under tag 0 and the second under tag 1. readFrom reads each through a static template
 * of its type, built on first use and reused by every instance afterwards. Both fields default to
 * null.
 */
package zentelix;

import com.qq.taf.jce.JceStruct;

public final class stGetPhotoRsp extends JceStruct implements Cloneable {

    /**
     * Both nested structs start null, so writeTo receives nulls unless they are set first.
     */
    public stGetPhotoRsp() {
        this.rspComm = null;

        this.uppPhoto = null;

        setRspComm(this.rspComm);
        setUppPhoto(this.uppPhoto);
    }

    public stGetPhotoRsp(stRspComm rspComm, stUppPhoto uppPhoto) {
        this.rspComm = rspComm;

        this.uppPhoto = uppPhoto;

        setRspComm(this.rspComm);
        setUppPhoto(this.uppPhoto);
    }

    public String className() {
        return "zentelix.stGetPhotoRsp";
    }

    public String fullClassName() {
        return "zentelix.stGetPhotoRsp";
    }

    public stRspComm getRspComm() {
        return this.rspComm;
    }

    public void setRspComm(stRspComm rspComm) {
        this.rspComm = rspComm;
    }

    public stUppPhoto getUppPhoto() {
        return this.uppPhoto;
    }

    public void setUppPhoto(stUppPhoto uppPhoto) {
        this.uppPhoto = uppPhoto;
    }

    /**
     * Returns false for null, otherwise casts o and compares rspComm then uppPhoto, skipping the
     * second once the first comparison is false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        stGetPhotoRsp p = (stGetPhotoRsp) o;
        return (com.qq.taf.jce.g.a(this.rspComm, p.rspComm))
                && (com.qq.taf.jce.g.a(this.uppPhoto, p.uppPhoto));
    }

    /**
     * Prints a stack trace on each call and returns 0.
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
     * Tags 0 and 1 here pair the same fields as in readFrom.
     */
    public void writeTo(com.qq.taf.jce.f _os) {
        _os.a(rspComm, 0);
        _os.a(uppPhoto, 1);
    }

    /**
     * Each template is made once and shared; the objects returned by the reads replace the fields,
     * and the templates are never stored in them.
     */
    public void readFrom(com.qq.taf.jce.e _is) {
        if (cache_rspComm == null) {
            cache_rspComm = new stRspComm();
        }
        rspComm = (stRspComm) _is.b(cache_rspComm, 0, true);
        if (cache_uppPhoto == null) {
            cache_uppPhoto = new stUppPhoto();
        }
        uppPhoto = (stUppPhoto) _is.b(cache_uppPhoto, 1, true);
    }

    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
        _ds.a(rspComm, "rspComm");
        _ds.a(uppPhoto, "uppPhoto");
    }
    
    public stRspComm rspComm;
    public stUppPhoto uppPhoto;
    
    /**
     * Static templates, set lazily without locking and kept for the life of the class.
     */
    static stRspComm cache_rspComm;
    static stUppPhoto cache_uppPhoto;
}
