/*
 * Holds a map from Long keys to stRes values together with one stWechatRes, as a JCE struct with
 * two tags. writeTo writes the map at tag 0 and the stWechatRes at tag 1. readFrom reads them back
 * in that order against static templates that it builds lazily.
 */
package lanreno;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public final class stSendPhotoRsp extends com.qq.taf.jce.JceStruct implements Cloneable {

    public String className() {
        return "lanreno.stSendPhotoRsp";
    }

    public String fullClassName() {
        return "lanreno.stSendPhotoRsp";
    }

    /**
     * Both fields start null, so a default instance carries neither the map nor the stWechatRes.
     */
    public stSendPhotoRsp() {
        this.setMapRes(this.mapRes);
        this.setWechatRes(this.wechatRes);
    }

    public stSendPhotoRsp(Map<Long, stRes> mapRes, stWechatRes wechatRes) {
        this.setMapRes(mapRes);
        this.setWechatRes(wechatRes);
    }

    public Map<Long, stRes> mapRes = null;

    public Map<Long, stRes> getMapRes() {
        return mapRes;
    }

    public void setMapRes(Map<Long, stRes> mapRes) {
        this.mapRes = mapRes;
    }

    public stWechatRes wechatRes = null;

    public stWechatRes getWechatRes() {
        return wechatRes;
    }

    public void setWechatRes(stWechatRes wechatRes) {
        this.wechatRes = wechatRes;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument gives false; otherwise mapRes and wechatRes are each compared through
        // JceUtil.equals.
        if (o == null) return false;
        stSendPhotoRsp t = (stSendPhotoRsp) o;
        return (
                com.qq.taf.jce.JceUtil.equals(this.mapRes, t.mapRes)
                        && com.qq.taf.jce.JceUtil.equals(this.wechatRes, t.wechatRes)
                );
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            // Shallow copy: the map and the stWechatRes object are shared with the original.
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false; // impossible
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(mapRes, 0);
        _os.write(wechatRes, 1);
    }

    /**
     * Templates shared across instances and built on the first readFrom call; they describe the
     * expected types to the stream rather than holding data.
     */
    static Map<Long, stRes> cache_mapRes;

    static stWechatRes cache_wechatRes;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // A single entry with key 0 and a default stRes gives the stream the Long key type and the
        // stRes value type for tag 0.
        if (cache_mapRes == null) {
            cache_mapRes = new HashMap<Long, stRes>();
            Long tmp_mapRes_key = (long) 0;
            stRes tmp_stRes;
            tmp_stRes = new stRes();
            cache_mapRes.put(tmp_mapRes_key, tmp_stRes);
        }
        this.setMapRes((Map<Long, stRes>) _is.read((Object) cache_mapRes, 0, true));
        if (cache_wechatRes == null) {
            cache_wechatRes = new stWechatRes();
        }
        // cache_wechatRes is passed for tag 1 with the required flag set, as for tag 0.
        this.setWechatRes((stWechatRes) _is.b(cache_wechatRes, 1, true));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(mapRes, "mapRes");
        _ds.display(wechatRes, "wechatRes");
    }

}
