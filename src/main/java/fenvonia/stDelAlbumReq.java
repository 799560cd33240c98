/*
 * Carries a request to delete albums as a JCE struct: a stReqComm common header plus a list of
 * album id strings. writeTo puts reqComm at tag 0 and albumids at tag 1. readFrom reads both back
 * as required tags, using two static cache objects that it creates on first use and shares across
 * all instances.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 删除相册请求
 */
public final class stDelAlbumReq extends JceStruct implements Cloneable {

    /**
     * 公共请求字段
     */
    public stReqComm reqComm = null;
    /**
     * 要删除的相册id
     */
    public ArrayList<String> albumids = null;

    public String className() {
        return "fenvonia.stDelAlbumReq";
    }

    public String fullClassName() {
        return "fenvonia.stDelAlbumReq";
    }

    /**
     * Both fields start as null, so a default instance has no header and no id list until they are
     * set.
     */
    public stDelAlbumReq() {
        setReqComm(reqComm);
        setAlbumids(albumids);
    }

    public stDelAlbumReq(stReqComm reqComm, ArrayList<String> albumids) {
        setReqComm(reqComm);
        setAlbumids(albumids);
    }

    public stReqComm getReqComm() {
        return this.reqComm;
    }

    public void setReqComm(stReqComm reqComm) {
        this.reqComm = reqComm;
    }

    public ArrayList<String> getAlbumids() {
        return this.albumids;
    }

    public void setAlbumids(ArrayList<String> albumids) {
        this.albumids = albumids;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            stDelAlbumReq t = (stDelAlbumReq) o;
            // Equal only when both reqComm and albumids match under JceUtil.equals; a null
            // argument returns false.
            return (com.qq.taf.jce.JceUtil.equals(this.reqComm, t.reqComm)
                    && com.qq.taf.jce.JceUtil.equals(this.albumids, t.albumids));
        }
        return false;
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream ios) {
        ios.write(this.reqComm, 0);
        ios.write(this.albumids, 1);
    }

    /**
     * Created lazily by readFrom and passed as the first argument when tag 0 is decoded; every
     * instance shares it.
     */
    static stReqComm cache_reqComm;
    /**
     * A one-element list holding an empty string, passed to ios.read when tag 1 is decoded.
     */
    static ArrayList<String> cache_albumids;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream ios) {
        if (cache_reqComm == null) {
            cache_reqComm = new stReqComm();
        }
        // The result of ios.b for tag 0 is cast to stReqComm and stored as reqComm.
        this.setReqComm((stReqComm) ios.b(cache_reqComm, 0, true));
        if (null == cache_albumids) {
            cache_albumids = new ArrayList<String>();
            String _t0 = "";
            cache_albumids.add(_t0);
        }
        // The list read for tag 1 is cast to ArrayList<String> and replaces albumids.
        this.setAlbumids((ArrayList<String>) ios.read(cache_albumids, 1, true));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.reqComm, "reqComm");
        _ds.display(this.albumids, "albumids");
    }
}
