/*
 * Carries a request made of a nested stReqComm header, a list of stReceiverInfo entries, a map
 * from String keys to lists of stPhotoInfo, a sender_nickname and an int source, encoded as a JCE
 * struct. writeTo emits these under tags 0 to 4, and readFrom decodes them in the same order.
 * Before each container or struct read, readFrom builds a static template object on first use, so
 * the stream knows the nested element types. The nested header struct goes into tag 0 as a whole.
 */
package lanreno;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public final class stSendPhotoReq extends com.qq.taf.jce.JceStruct implements Cloneable {

    public String className() {
        return "lanreno.stSendPhotoReq";
    }

    public String fullClassName() {
        return "lanreno.stSendPhotoReq";
    }

    /**
     * The reference fields start null, so a default instance has no header, receiver list or photo
     * map until they are set or read.
     */
    public stSendPhotoReq() {
        this.setReqComm(this.reqComm);
        this.setVecReceiverInfo(this.vecReceiverInfo);
        this.setMapPhotoInfo(this.mapPhotoInfo);
        this.setSender_nickname(this.sender_nickname);
        this.setSource(this.source);
    }

    /**
     * Keeps the caller's list and map by reference, so later changes the caller makes to them show
     * up here.
     */
    public stSendPhotoReq(stReqComm reqComm, ArrayList<stReceiverInfo> vecReceiverInfo, Map<String, ArrayList<stPhotoInfo>> mapPhotoInfo, String sender_nickname, int source) {
        this.setReqComm(reqComm);
        this.setVecReceiverInfo(vecReceiverInfo);
        this.setMapPhotoInfo(mapPhotoInfo);
        this.setSender_nickname(sender_nickname);
        this.setSource(source);
    }

    public stReqComm reqComm = null;

    public stReqComm getReqComm() {
        return reqComm;
    }

    public void setReqComm(stReqComm reqComm) {
        this.reqComm = reqComm;
    }

    public ArrayList<stReceiverInfo> vecReceiverInfo = null;

    public ArrayList<stReceiverInfo> getVecReceiverInfo() {
        return vecReceiverInfo;
    }

    public void setVecReceiverInfo(ArrayList<stReceiverInfo> vecReceiverInfo) {
        this.vecReceiverInfo = vecReceiverInfo;
    }

    public Map<String, ArrayList<stPhotoInfo>> mapPhotoInfo = null;

    public Map<String, ArrayList<stPhotoInfo>> getMapPhotoInfo() {
        return mapPhotoInfo;
    }

    public void setMapPhotoInfo(Map<String, ArrayList<stPhotoInfo>> mapPhotoInfo) {
        this.mapPhotoInfo = mapPhotoInfo;
    }

    public String sender_nickname = "";

    public String getSender_nickname() {
        return sender_nickname;
    }

    public void setSender_nickname(String sender_nickname) {
        this.sender_nickname = sender_nickname;
    }

    public int source = 0;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument gives false; otherwise the five fields are compared in turn through
        // JceUtil.equals, the nested header and the map included.
        if (o == null) return false;
        stSendPhotoReq t = (stSendPhotoReq) o;
        return (
                com.qq.taf.jce.JceUtil.equals(this.reqComm, t.reqComm)
                        && com.qq.taf.jce.JceUtil.equals((Object) this.vecReceiverInfo, (Object) t.vecReceiverInfo)
                        && com.qq.taf.jce.JceUtil.equals(this.mapPhotoInfo, t.mapPhotoInfo)
                        && com.qq.taf.jce.JceUtil.equals((Object) this.sender_nickname, (Object) t.sender_nickname)
                        && com.qq.taf.jce.JceUtil.equals(this.source, t.source)
                );
    }

    @Override
    public int hashCode() {
        // Constant 0 for every instance, preceded on each call by a printed stack trace.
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
            // Shallow copy: the clone shares the same header, receiver list and photo map objects
            // as the original.
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false; // impossible
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        // Tag order 0 to 4 must match readFrom, since the receiving side decodes each field by its
        // tag.
        _os.write(reqComm, 0);
        _os.write(vecReceiverInfo, 1);
        _os.write(mapPhotoInfo, 2);
        _os.c(sender_nickname, 3);
        _os.write(source, 4);
    }


    /**
     * Static templates shared by all instances; readFrom fills each one lazily on its first call
     * and passes it to the stream as the shape of the expected value, not as data.
     */
    static stReqComm cache_reqComm;

    static ArrayList<stReceiverInfo> cache_vecReceiverInfo;

    static Map<String, ArrayList<stPhotoInfo>> cache_mapPhotoInfo;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (cache_reqComm == null) {
            cache_reqComm = new stReqComm();
        }
        this.setReqComm((stReqComm) _is.b(cache_reqComm, 0, true));
        // The list template holds one default stReceiverInfo so that the element type is present
        // at run time, where generics are erased.
        if (cache_vecReceiverInfo == null) {
            cache_vecReceiverInfo = new ArrayList<stReceiverInfo>();
            stReceiverInfo tmp_stReceiverInfo;
            tmp_stReceiverInfo = new stReceiverInfo();
            cache_vecReceiverInfo.add(tmp_stReceiverInfo);
        }
        this.setVecReceiverInfo((ArrayList<stReceiverInfo>) _is.read((Object) cache_vecReceiverInfo, 1, true));
        // A single placeholder entry, a String key mapped to a one-element list holding a default
        // stPhotoInfo, shows the key, list and element types needed for tag 2.
        if (cache_mapPhotoInfo == null) {
            cache_mapPhotoInfo = new HashMap<String, ArrayList<stPhotoInfo>>();
            ArrayList<stPhotoInfo> tmp_mapPhotoInfo_ArrayList0;
            tmp_mapPhotoInfo_ArrayList0 = new ArrayList<stPhotoInfo>();
            stPhotoInfo tmp_stPhotoInfo;
            tmp_stPhotoInfo = new stPhotoInfo();
            tmp_mapPhotoInfo_ArrayList0.add(tmp_stPhotoInfo);
            cache_mapPhotoInfo.put("", tmp_mapPhotoInfo_ArrayList0);
        }
        this.setMapPhotoInfo((Map<String, ArrayList<stPhotoInfo>>) _is.read((Object) cache_mapPhotoInfo, 2, true));
        // The last two tags are read with the required flag like the rest, and the int has its
        // current value passed in.
        this.setSender_nickname(_is.a( 3, true));
        this.setSource(_is.read(this.source, 4, true));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        // Nested values are rendered under their field names at the given level.
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(reqComm, "reqComm");
        _ds.display(vecReceiverInfo, "vecReceiverInfo");
        _ds.display(mapPhotoInfo, "mapPhotoInfo");
        _ds.display(sender_nickname, "sender_nickname");
        _ds.display(source, "source");
    }

}
