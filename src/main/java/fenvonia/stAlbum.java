/*
 * Holds one album's data as a JCE struct and converts it to and from a tagged stream. writeTo
 * emits the nineteen fields under tags 0 to 18, and readFrom reads them back under the same tags,
 * passing each value through its setter. display prints the fields with their names in that same
 * tag order. The tag number is the link between a field and its place in the stream, so a field
 * must use the same tag in writeTo and readFrom, and any peer coding this struct must agree. Only
 * password, at tag 18, is optional in both directions.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

/**
 * 相册信息
 */
public final class stAlbum extends JceStruct implements Cloneable {

    /**
     * 相册ID
     */
    public String id = "";
    /**
     * 相册名
     */
    public String name = "";
    /**
     * 相册说明
     */
    public String desc = "";
    /**
     * 创建时间
     */
    public int createtime = 0;
    /**
     * 最后修改时间
     */
    public int moditytime = 0;
    /**
     * 最新上传时间
     */
    public int lastuploadtime = 0;
    /**
     * Written under tag 6 and read back as required; it defaults to 0.
     */
    public int handset = 0;
    /**
     * 权限控制
     */
    public int priv = 0;
    /**
     * Written under tag 8 and read back as required; it defaults to 0.
     */
    public int pypriv = 0;
    /**
     * 相册中图片数量
     */
    public int photo_count = 0;
    /**
     * 相册被评论的数目
     */
    public int comment_count = 0;
    /**
     * 相册的问题
     */
    public String question = "";
    /**
     * 相册封面图的url
     */
    public String coverurl = "";
    /**
     * 相册分类ID
     */
    public long classid = 0;
    /**
     * 相册样式ID
     */
    public long style = 0;
    /**
     * 相册排序ID
     */
    public long order = 0;
    /**
     * Written as a string under tag 16 and read back as required; it defaults to the empty string.
     */
    public String bitmap = "";
    /**
     * Written under tag 17, which is the last required tag; it defaults to 0.
     */
    public int grant_zz = 0;
    /**
     * 相册对应密码
     */
    public String password = "";

    /**
     * Returns the qualified name as a fixed literal, so moving or renaming the class means
     * changing this string by hand; fullClassName returns the same text.
     */
    public String className() {
        return "fenvonia.stAlbum";
    }

    public String fullClassName() {
        return "fenvonia.stAlbum";
    }

    /**
     * Passes each field's own initializer back through its setter. Java runs the initializers
     * before this body, so a new instance holds only empty strings and zeros.
     */
    public stAlbum() {
        setId(id);
        setName(name);
        setDesc(desc);
        setCreatetime(createtime);
        setModitytime(moditytime);
        setLastuploadtime(lastuploadtime);
        setHandset(handset);
        setPriv(priv);
        setPypriv(pypriv);
        setPhoto_count(photo_count);
        setComment_count(comment_count);
        setQuestion(question);
        setCoverurl(coverurl);
        setClassid(classid);
        setStyle(style);
        setOrder(order);
        setBitmap(bitmap);
        setGrant_zz(grant_zz);
        setPassword(password);
    }

    /**
     * Stores every argument through its setter in field order, with no checks, so null strings are
     * kept as given; a null password is later left out by writeTo.
     */
    public stAlbum(String id, String name, String desc, int createtime, int moditytime, int lastuploadtime, int handset, int priv, int pypriv, int photo_count, int comment_count, String question, String coverurl, long classid, long style, long order, String bitmap, int grant_zz, String password) {
        setId(id);
        setName(name);
        setDesc(desc);
        setCreatetime(createtime);
        setModitytime(moditytime);
        setLastuploadtime(lastuploadtime);
        setHandset(handset);
        setPriv(priv);
        setPypriv(pypriv);
        setPhoto_count(photo_count);
        setComment_count(comment_count);
        setQuestion(question);
        setCoverurl(coverurl);
        setClassid(classid);
        setStyle(style);
        setOrder(order);
        setBitmap(bitmap);
        setGrant_zz(grant_zz);
        setPassword(password);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCreatetime() {
        return this.createtime;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public int getModitytime() {
        return this.moditytime;
    }

    public void setModitytime(int moditytime) {
        this.moditytime = moditytime;
    }

    public int getLastuploadtime() {
        return this.lastuploadtime;
    }

    public void setLastuploadtime(int lastuploadtime) {
        this.lastuploadtime = lastuploadtime;
    }

    public int getHandset() {
        return this.handset;
    }

    public void setHandset(int handset) {
        this.handset = handset;
    }

    public int getPriv() {
        return this.priv;
    }

    public void setPriv(int priv) {
        this.priv = priv;
    }

    public int getPypriv() {
        return this.pypriv;
    }

    public void setPypriv(int pypriv) {
        this.pypriv = pypriv;
    }

    public int getPhoto_count() {
        return this.photo_count;
    }

    public void setPhoto_count(int photo_count) {
        this.photo_count = photo_count;
    }

    public int getComment_count() {
        return this.comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getQuestion() {
        return this.question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCoverurl() {
        return this.coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public long getClassid() {
        return this.classid;
    }

    public void setClassid(long classid) {
        this.classid = classid;
    }

    public long getStyle() {
        return this.style;
    }

    public void setStyle(long style) {
        this.style = style;
    }

    public long getOrder() {
        return this.order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public int getGrant_zz() {
        return this.grant_zz;
    }

    public void setGrant_zz(int grant_zz) {
        this.grant_zz = grant_zz;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        // Compares all nineteen fields in pairs with JceUtil.equals and needs every pair to match;
        // a null argument falls through and returns false.
        if (o != null) {
            stAlbum t = (stAlbum) o;
            return (com.qq.taf.jce.JceUtil.equals(this.id, t.id)
                    && com.qq.taf.jce.JceUtil.equals(this.name, t.name)
                    && com.qq.taf.jce.JceUtil.equals(this.desc, t.desc)
                    && com.qq.taf.jce.JceUtil.equals(this.createtime, t.createtime)
                    && com.qq.taf.jce.JceUtil.equals(this.moditytime, t.moditytime)
                    && com.qq.taf.jce.JceUtil.equals(this.lastuploadtime, t.lastuploadtime)
                    && com.qq.taf.jce.JceUtil.equals(this.handset, t.handset)
                    && com.qq.taf.jce.JceUtil.equals(this.priv, t.priv)
                    && com.qq.taf.jce.JceUtil.equals(this.pypriv, t.pypriv)
                    && com.qq.taf.jce.JceUtil.equals(this.photo_count, t.photo_count)
                    && com.qq.taf.jce.JceUtil.equals(this.comment_count, t.comment_count)
                    && com.qq.taf.jce.JceUtil.equals(this.question, t.question)
                    && com.qq.taf.jce.JceUtil.equals(this.coverurl, t.coverurl)
                    && com.qq.taf.jce.JceUtil.equals(this.classid, t.classid)
                    && com.qq.taf.jce.JceUtil.equals(this.style, t.style)
                    && com.qq.taf.jce.JceUtil.equals(this.order, t.order)
                    && com.qq.taf.jce.JceUtil.equals(this.bitmap, t.bitmap)
                    && com.qq.taf.jce.JceUtil.equals(this.grant_zz, t.grant_zz)
                    && com.qq.taf.jce.JceUtil.equals(this.password, t.password));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every call builds an exception, prints its stack trace and then returns 0, so all
        // instances share one hash code.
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
            // The result of super.clone() is returned as is. If CloneNotSupportedException is
            // thrown, o stays null, and with assertions off the method returns null.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream ios) {
        // Tags 0 to 17 are written on every call, in ascending order, the same order readFrom
        // reads them.
        ios.write(this.id, 0);
        ios.write(this.name, 1);
        ios.write(this.desc, 2);
        ios.write(this.createtime, 3);
        ios.write(this.moditytime, 4);
        ios.write(this.lastuploadtime, 5);
        ios.write(this.handset, 6);
        ios.write(this.priv, 7);
        ios.write(this.pypriv, 8);
        ios.write(this.photo_count, 9);
        ios.write(this.comment_count, 10);
        ios.write(this.question, 11);
        ios.write(this.coverurl, 12);
        ios.write(this.classid, 13);
        ios.write(this.style, 14);
        ios.write(this.order, 15);
        ios.write(this.bitmap, 16);
        ios.write(this.grant_zz, 17);
        // password is the only field that is skipped when null. readFrom marks tag 18 as not
        // required, so a stream without it is still read.
        if (this.password != null) {
            ios.write(this.password, 18);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream ios) {
        // String tags go through readString and numeric tags through read, which is passed the
        // current field value; that value's type, int or long, picks the overload. Tags 0 to 17
        // pass true.
        this.setId(ios.readString(0, true));
        this.setName(ios.readString(1, true));
        this.setDesc(ios.readString(2, true));
        this.setCreatetime(ios.read(this.createtime, 3, true));
        this.setModitytime(ios.read(this.moditytime, 4, true));
        this.setLastuploadtime(ios.read(this.lastuploadtime, 5, true));
        this.setHandset(ios.read(this.handset, 6, true));
        this.setPriv(ios.read(this.priv, 7, true));
        this.setPypriv(ios.read(this.pypriv, 8, true));
        this.setPhoto_count(ios.read(this.photo_count, 9, true));
        this.setComment_count(ios.read(this.comment_count, 10, true));
        this.setQuestion(ios.readString(11, true));
        this.setCoverurl(ios.readString(12, true));
        // classid, style and order are long fields, so the long overload of read is chosen here,
        // unlike the int times and counts above.
        this.setClassid(ios.read(this.classid, 13, true));
        this.setStyle(ios.read(this.style, 14, true));
        this.setOrder(ios.read(this.order, 15, true));
        this.setBitmap(ios.readString(16, true));
        this.setGrant_zz(ios.read(this.grant_zz, 17, true));
        // false here matches writeTo, which leaves out tag 18 when password is null.
        this.setPassword(ios.readString(18, false));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        // Appends every field with its name to _os at indent level _level, in tag order. This
        // includes password, which is shown even in cases where writeTo would skip it.
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.id, "id");
        _ds.display(this.name, "name");
        _ds.display(this.desc, "desc");
        _ds.display(this.createtime, "createtime");
        _ds.display(this.moditytime, "moditytime");
        _ds.display(this.lastuploadtime, "lastuploadtime");
        _ds.display(this.handset, "handset");
        _ds.display(this.priv, "priv");
        _ds.display(this.pypriv, "pypriv");
        _ds.display(this.photo_count, "photo_count");
        _ds.display(this.comment_count, "comment_count");
        _ds.display(this.question, "question");
        _ds.display(this.coverurl, "coverurl");
        _ds.display(this.classid, "classid");
        _ds.display(this.style, "style");
        _ds.display(this.order, "order");
        _ds.display(this.bitmap, "bitmap");
        _ds.display(this.grant_zz, "grant_zz");
        _ds.display(this.password, "password");
    }
}
