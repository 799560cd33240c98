/*
 * Holds one message and its list of stReply replies as a JCE struct. writeTo emits nine fields
 * under tags 0 to 8, and readFrom reads them back under the same tags through the setters, with
 * every tag required. display prints the fields in tag order. readFrom relies on the static
 * cache_replys list, which it builds once on first use and then shares across every stComment.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 留言结构
 */
public final class stComment extends JceStruct implements Cloneable {

    /**
     * 留言ID
     */
    public String id = "";
    /**
     * 留言人号码
     */
    public long postuin = 0;
    /**
     * 留言人昵称
     */
    public String postnick = "";
    /**
     * 留言时间
     */
    public long posttime = 0;
    /**
     * 留言内容
     */
    public String content = "";
    /**
     * 留言人头像URL
     */
    public String postface = "";
    /**
     * Written as a string under tag 6; it defaults to the empty string.
     */
    public String posturl = "";
    /**
     * Written as an int under tag 7; it defaults to 0.
     */
    public int source = 0;
    /**
     * 回复列表
     */
    public ArrayList<stReply> replys = null;

    public String className() {
        return "fenvonia.stComment";
    }

    public String fullClassName() {
        return "fenvonia.stComment";
    }

    /**
     * Passes each field's initializer back through its setter, so replys starts as null and the
     * other fields start as empty strings or zero.
     */
    public stComment() {
        setId(id);
        setPostuin(postuin);
        setPostnick(postnick);
        setPosttime(posttime);
        setContent(content);
        setPostface(postface);
        setPosturl(posturl);
        setSource(source);
        setReplys(replys);
    }

    /**
     * setReplys stores the list reference it is given, so later changes to the caller's list show
     * through this object.
     */
    public stComment(String id, long postuin, String postnick, long posttime, String content, String postface, String posturl, int source, ArrayList<stReply> replys) {
        setId(id);
        setPostuin(postuin);
        setPostnick(postnick);
        setPosttime(posttime);
        setContent(content);
        setPostface(postface);
        setPosturl(posturl);
        setSource(source);
        setReplys(replys);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getPostuin() {
        return this.postuin;
    }

    public void setPostuin(long postuin) {
        this.postuin = postuin;
    }

    public String getPostnick() {
        return this.postnick;
    }

    public void setPostnick(String postnick) {
        this.postnick = postnick;
    }

    public long getPosttime() {
        return this.posttime;
    }

    public void setPosttime(long posttime) {
        this.posttime = posttime;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPostface() {
        return this.postface;
    }

    public void setPostface(String postface) {
        this.postface = postface;
    }

    public String getPosturl() {
        return this.posturl;
    }

    public void setPosturl(String posturl) {
        this.posturl = posturl;
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public ArrayList<stReply> getReplys() {
        return this.replys;
    }

    public void setReplys(ArrayList<stReply> replys) {
        this.replys = replys;
    }

    @Override
    public boolean equals(Object o) {
        // Compares all nine fields with JceUtil.equals, including the replys list; a null argument
        // returns false.
        if (o != null) {
            stComment t = (stComment) o;
            return (com.qq.taf.jce.JceUtil.equals(this.id, t.id)
                    && com.qq.taf.jce.JceUtil.equals(this.postuin, t.postuin)
                    && com.qq.taf.jce.JceUtil.equals(this.postnick, t.postnick)
                    && com.qq.taf.jce.JceUtil.equals(this.posttime, t.posttime)
                    && com.qq.taf.jce.JceUtil.equals(this.content, t.content)
                    && com.qq.taf.jce.JceUtil.equals(this.postface, t.postface)
                    && com.qq.taf.jce.JceUtil.equals(this.posturl, t.posturl)
                    && com.qq.taf.jce.JceUtil.equals(this.source, t.source)
                    && com.qq.taf.jce.JceUtil.equals(this.replys, t.replys));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Prints a stack trace on every call and returns 0, so every instance has the same hash
        // code.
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
            // Returns what super.clone() produces. o stays null only if CloneNotSupportedException
            // is caught.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream ios) {
        // postuin and posttime are written as long values and source as an int. Tags run from 0 to
        // 8 in the order readFrom uses.
        ios.write(this.id, 0);
        ios.write(this.postuin, 1);
        ios.write(this.postnick, 2);
        ios.write(this.posttime, 3);
        ios.write(this.content, 4);
        ios.write(this.postface, 5);
        ios.write(this.posturl, 6);
        ios.write(this.source, 7);
        // replys is written at tag 8 as it stands, and readFrom treats that tag as required.
        ios.write(this.replys, 8);
    }

    /**
     * A one-element list holding a default stReply. readFrom creates it lazily and shares it
     * across all instances; it is only passed to ios.read and is never stored in a field.
     */
    static ArrayList<stReply> cache_replys;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream ios) {
        this.setId(ios.readString(0, true));
        this.setPostuin(ios.read(this.postuin, 1, true));
        this.setPostnick(ios.readString(2, true));
        this.setPosttime(ios.read(this.posttime, 3, true));
        this.setContent(ios.readString(4, true));
        this.setPostface(ios.readString(5, true));
        this.setPosturl(ios.readString(6, true));
        this.setSource(ios.read(this.source, 7, true));
        // It is built only while still null, so the first readFrom allocates it and later calls
        // reuse the same list.
        if (null == cache_replys) {
            cache_replys = new ArrayList<stReply>();
            stReply _t0 = new stReply();
            cache_replys.add(_t0);
        }
        // The object that ios.read returns for tag 8 is cast to ArrayList<stReply> and stored as
        // replys.
        this.setReplys((ArrayList<stReply>) ios.read(cache_replys, 8, true));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        // Writes the nine fields with their names into _os at level _level, in the same order as
        // their tags.
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.id, "id");
        _ds.display(this.postuin, "postuin");
        _ds.display(this.postnick, "postnick");
        _ds.display(this.posttime, "posttime");
        _ds.display(this.content, "content");
        _ds.display(this.postface, "postface");
        _ds.display(this.posturl, "posturl");
        _ds.display(this.source, "source");
        _ds.display(this.replys, "replys");
    }
}
