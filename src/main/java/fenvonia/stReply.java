/*
 * Carries five strings, two longs and one int as public fields and implements the JceStruct hooks
 * over them. writeTo hands the fields to _os under tags 0 to 7, and readFrom assigns them back
 * from _is under the same tags in the same order. display passes each field with its name. equals
 * compares all eight fields, while hashCode gives every instance 0. The getters and setters only
 * read and assign, so code using the public fields and code using the accessors always see the
 * same values.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

public final class stReply extends JceStruct implements Cloneable {
    
    /**
     * Every string starts as "" and every number as 0, so no field is null after this constructor.
     */
    public stReply() {
        this.id = "";

        this.postuin = 0L;

        this.postnick = "";

        this.posttime = 0L;

        this.content = "";

        this.postface = "";

        this.posturl = "";

        this.source = 0;

        setId(this.id);
        setPostuin(this.postuin);
        setPostnick(this.postnick);
        setPosttime(this.posttime);
        setContent(this.content);
        setPostface(this.postface);
        setPosturl(this.posturl);
        setSource(this.source);
    }
    
    /**
     * Stores the arguments exactly as given, so a null string passed here stays null, unlike with
     * the no-argument constructor; the setters that follow only reassign the same values.
     */
    public stReply(String id, long postuin, String postnick, long posttime, String content, String postface, String posturl, int source) {
        this.id = id;

        this.postuin = postuin;

        this.postnick = postnick;

        this.posttime = posttime;

        this.content = content;

        this.postface = postface;

        this.posturl = posturl;

        this.source = source;

        setId(this.id);
        setPostuin(this.postuin);
        setPostnick(this.postnick);
        setPosttime(this.posttime);
        setContent(this.content);
        setPostface(this.postface);
        setPosturl(this.posturl);
        setSource(this.source);
    }

    public String className() {
        return "fenvonia.stReply";
    }

    public String fullClassName() {
        return "fenvonia.stReply";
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

    /**
     * Returns false for null and otherwise casts o to stReply; the eight g.a results are joined
     * with &&, so the later calls are skipped once one returns false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        stReply p = (stReply) o;
        return (com.qq.taf.jce.g.a((Object) this.id, (Object) p.id))
                && (com.qq.taf.jce.g.a(this.postuin, p.postuin))
                && (com.qq.taf.jce.g.a((Object) this.postnick, (Object) p.postnick))
                && (com.qq.taf.jce.g.a(this.posttime, p.posttime))
                && (com.qq.taf.jce.g.a((Object) this.content, (Object) p.content))
                && (com.qq.taf.jce.g.a((Object) this.postface, (Object) p.postface))
                && (com.qq.taf.jce.g.a((Object) this.posturl, (Object) p.posturl))
                && (com.qq.taf.jce.g.a(this.source, p.source));
    }

    /**
     * Throws and catches its own exception only to print a stack trace, then returns 0, so every
     * instance has the same hash code and all of them fall into one bucket of a hash-based set or
     * map.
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
     * o stays null if super.clone throws CloneNotSupportedException, so callers get null; the
     * assert fires only when assertions are enabled.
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
     * The tag numbers here and in readFrom pair the same field, 0 for id through 7 for source;
     * keep both methods in step when adding or moving a field.
     */
    public void writeTo(com.qq.taf.jce.f _os) {
        _os.c(id, 0);
        _os.a(postuin, 1);
        _os.c(postnick, 2);
        _os.a(posttime, 3);
        _os.c(content, 4);
        _os.c(postface, 5);
        _os.c(posturl, 6);
        _os.a(source, 7);
    }

    /**
     * Reads in the same tag order as writeTo, and the long and int calls also receive the field's
     * present value alongside the tag.
     */
    public void readFrom(com.qq.taf.jce.e _is) {
        id = _is.a(0, true);
        postuin = _is.a(postuin, 1, true);
        postnick = _is.a(2, true);
        posttime = _is.a(posttime, 3, true);
        content = _is.a(4, true);
        postface = _is.a(5, true);
        posturl = _is.a(6, true);
        source = _is.a(source, 7, true);
    }

    /**
     * Hands each field and its name to a c built from _os and _level, in the same order as
     * writeTo.
     */
    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
        _ds.a(id, "id");
        _ds.a(postuin, "postuin");
        _ds.a(postnick, "postnick");
        _ds.a(posttime, "posttime");
        _ds.a(content, "content");
        _ds.a(postface, "postface");
        _ds.a(posturl, "posturl");
        _ds.a(source, "source");
    }
    
    public String id;
    public long postuin;
    public String postnick;
    public long posttime;
    public String content;
    public String postface;
    public String posturl;
    public int source;

}
