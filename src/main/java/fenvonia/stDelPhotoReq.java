/*
 * Carries a request to delete photos from one album as a JCE struct: a stReqComm header at tag 0,
 * the album id string at tag 1 and a list of photo id strings at tag 2. readFrom reads all three
 * as required, in tag order. It reuses static cache objects for the header and the list, which it
 * creates on its first call and shares across all instances.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 删除照片请求
 */
public final class stDelPhotoReq extends JceStruct implements Cloneable {

    /**
     * 公共请求字段
     */
    public stReqComm reqComm = null;
    /**
     * 相册ID
     */
    public String albumid = "";
    /**
     * 被删照片ID
     */
    public ArrayList<String> photoids = null;

    public String className() {
        return "fenvonia.stDelPhotoReq";
    }

    public String fullClassName() {
        return "fenvonia.stDelPhotoReq";
    }

    /**
     * reqComm and photoids start as null and albumid starts empty.
     */
    public stDelPhotoReq() {
        setReqComm(reqComm);
        setAlbumid(albumid);
        setPhotoids(photoids);
    }

    public stDelPhotoReq(stReqComm reqComm, String albumid, ArrayList<String> photoids) {
        setReqComm(reqComm);
        setAlbumid(albumid);
        setPhotoids(photoids);
    }

    public stReqComm getReqComm() {
        return this.reqComm;
    }

    public void setReqComm(stReqComm reqComm) {
        this.reqComm = reqComm;
    }

    public String getAlbumid() {
        return this.albumid;
    }

    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }

    public ArrayList<String> getPhotoids() {
        return this.photoids;
    }

    public void setPhotoids(ArrayList<String> photoids) {
        this.photoids = photoids;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            stDelPhotoReq t = (stDelPhotoReq) o;
            // Equal only when reqComm, albumid and photoids all match under JceUtil.equals; a null
            // argument returns false.
            return (com.qq.taf.jce.JceUtil.equals(this.reqComm, t.reqComm)
                    && com.qq.taf.jce.JceUtil.equals(this.albumid, t.albumid)
                    && com.qq.taf.jce.JceUtil.equals(this.photoids, t.photoids));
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
        // Tags 0, 1 and 2 are written in the same order readFrom reads them back.
        ios.write(this.reqComm, 0);
        ios.write(this.albumid, 1);
        ios.write(this.photoids, 2);
    }

    /**
     * Created on the first readFrom and passed as the first argument when tag 0 is decoded; every
     * instance shares it.
     */
    static stReqComm cache_reqComm;
    /**
     * A one-element list holding an empty string, built lazily and passed to ios.read for tag 2.
     */
    static ArrayList<String> cache_photoids;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream ios) {
        if (cache_reqComm == null) {
            cache_reqComm = new stReqComm();
        }
        // The result of ios.b for tag 0 is cast to stReqComm and becomes reqComm.
        this.setReqComm((stReqComm) ios.b(cache_reqComm, 0, true));
        this.setAlbumid(ios.readString(1, true));
        if (null == cache_photoids) {
            cache_photoids = new ArrayList<String>();
            String _t0 = "";
            cache_photoids.add(_t0);
        }
        // The list read for tag 2 is cast to ArrayList<String> and stored as photoids.
        this.setPhotoids((ArrayList<String>) ios.read(cache_photoids, 2, true));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.reqComm, "reqComm");
        _ds.display(this.albumid, "albumid");
        _ds.display(this.photoids, "photoids");
    }
}
