/*
 * Holds one photo record of twenty-one fields (strings, ints, longs and a list of stComment) as a
 * JceStruct. writeTo hands every field to the output object under tags 0 to 20 in declaration
 * order, and readFrom reads the same tags back in that order, storing each value through its
 * setter. For the list, readFrom passes a static prototype list that is built once and reused by
 * all instances. equals chains g.a over all twenty-one fields, display passes each field with its
 * name, and hashCode returns a constant.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

import java.util.ArrayList;

public final class stPhoto extends JceStruct implements Cloneable
{
    public  String lloc = "";
    public  String sloc = "";
    public  String name = "";
    public  String desc = "";
    public  int uploadtime = 0;
    public  int modifytime = 0;
    public  int comment = 0;
    public  int comment_count = 0;
    public  int width = 0;
    public  int height = 0;
    public  int type = 0;
    public  String url = "";
    public  long batchid = 0;
    public  long hd = 0;
    public  long hd_width = 0;
    public  long hd_height = 0;
    public  String hd_url = "";
    public  long raw = 0;
    public  String raw_url = "";
    public  long origin = 0;
    /**
     * Unlike the other fields it starts as null, and only setComments or readFrom gives it a list.
     */
    public  ArrayList<stComment> comments = null;

    public String className()
    {
        return "fenvonia.stPhoto";
    }

    public String fullClassName()
    {
        return "fenvonia.stPhoto";
    }

    /**
     * Each setter receives the field's own initializer, so a new instance keeps empty strings,
     * zeros and a null comments list. The class is final, so these calls cannot reach an
     * overriding setter.
     */
    public stPhoto()
    {
        setLloc(lloc);
        setSloc(sloc);
        setName(name);
        setDesc(desc);
        setUploadtime(uploadtime);
        setModifytime(modifytime);
        setComment(comment);
        setComment_count(comment_count);
        setWidth(width);
        setHeight(height);
        setType(type);
        setUrl(url);
        setBatchid(batchid);
        setHd(hd);
        setHd_width(hd_width);
        setHd_height(hd_height);
        setHd_url(hd_url);
        setRaw(raw);
        setRaw_url(raw_url);
        setOrigin(origin);
        setComments(comments);
    }
    

    /**
     * Arguments go straight through the setters. The comments list is stored as the passed
     * reference, so later changes made through the caller's list show up in this object.
     */
    public stPhoto(String lloc, String sloc, String name, String desc, int uploadtime, int modifytime, int comment, int comment_count, int width, int height, int type, String url, long batchid, long hd, long hd_width, long hd_height, String hd_url, long raw, String raw_url, long origin, ArrayList<stComment> comments)
    {
        setLloc(lloc);
        setSloc(sloc);
        setName(name);
        setDesc(desc);
        setUploadtime(uploadtime);
        setModifytime(modifytime);
        setComment(comment);
        setComment_count(comment_count);
        setWidth(width);
        setHeight(height);
        setType(type);
        setUrl(url);
        setBatchid(batchid);
        setHd(hd);
        setHd_width(hd_width);
        setHd_height(hd_height);
        setHd_url(hd_url);
        setRaw(raw);
        setRaw_url(raw_url);
        setOrigin(origin);
        setComments(comments);
    }

    public String getLloc()
    {
        return lloc;
    }

    public void setLloc(String lloc)
    {
        this.lloc = lloc;
    }

    public String getSloc()
    {
        return sloc;
    }

    public void setSloc(String sloc)
    {
        this.sloc = sloc;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public int getUploadtime()
    {
        return uploadtime;
    }

    public void setUploadtime(int uploadtime)
    {
        this.uploadtime = uploadtime;
    }

    public int getModifytime()
    {
        return modifytime;
    }

    public void setModifytime(int modifytime)
    {
        this.modifytime = modifytime;
    }

    public int getComment()
    {
        return comment;
    }

    public void setComment(int comment)
    {
        this.comment = comment;
    }

    public int getComment_count()
    {
        return comment_count;
    }

    public void setComment_count(int comment_count)
    {
        this.comment_count = comment_count;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public long getBatchid()
    {
        return batchid;
    }

    public void setBatchid(long batchid)
    {
        this.batchid = batchid;
    }

    public long getHd()
    {
        return hd;
    }

    public void setHd(long hd)
    {
        this.hd = hd;
    }

    public long getHd_width()
    {
        return hd_width;
    }

    public void setHd_width(long hd_width)
    {
        this.hd_width = hd_width;
    }

    public long getHd_height()
    {
        return hd_height;
    }

    public void setHd_height(long hd_height)
    {
        this.hd_height = hd_height;
    }

    public String getHd_url()
    {
        return hd_url;
    }

    public void setHd_url(String hd_url)
    {
        this.hd_url = hd_url;
    }

    public long getRaw()
    {
        return raw;
    }

    public void setRaw(long raw)
    {
        this.raw = raw;
    }

    public String getRaw_url()
    {
        return raw_url;
    }

    public void setRaw_url(String raw_url)
    {
        this.raw_url = raw_url;
    }

    public long getOrigin()
    {
        return origin;
    }

    public void setOrigin(long origin)
    {
        this.origin = origin;
    }

    public ArrayList<stComment> getComments()
    {
        return comments;
    }

    public void setComments(ArrayList<stComment> comments)
    {
        this.comments = comments;
    }

    /**
     * Returns false for null and otherwise requires all twenty-one fields, including the comments
     * list, to pass g.a. The && chain stops at the first field that fails.
     */
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        stPhoto tc = (stPhoto) o;

        return  
        		g.a(lloc, tc.lloc) &&
                g.a(sloc, tc.sloc) &&
                g.a(name, tc.name) &&
                g.a(desc, tc.desc) &&
                g.a(uploadtime, tc.uploadtime) &&
                g.a(modifytime, tc.modifytime) &&
                g.a(comment, tc.comment) &&
                g.a(comment_count, tc.comment_count) &&
                g.a(width, tc.width) &&
                g.a(height, tc.height) &&
                g.a(type, tc.type) &&
                g.a(url, tc.url) &&
                g.a(batchid, tc.batchid) &&
                g.a(hd, tc.hd) &&
                g.a(hd_width, tc.hd_width) &&
                g.a(hd_height, tc.hd_height) &&
                g.a(hd_url, tc.hd_url) &&
                g.a(raw, tc.raw) &&
                g.a(raw_url, tc.raw_url) &&
                g.a(origin, tc.origin) &&
                g.a(comments, tc.comments) ;

    }

    /**
     * Always prints a stack trace and returns 0, so every instance lands in the same hash bucket.
     */
    public int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * If super.clone throws CloneNotSupportedException, o stays null. The method then returns null
     * when assertions are off and throws AssertionError when they are on.
     */
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    /**
     * Tags follow field declaration order, with strings passed to c and numbers and the list
     * passed to a. For example, hd_url is tag 16 and comments is tag 20, and readFrom uses the
     * same numbers.
     */
    public void writeTo(f _os)
    {
        _os.c(lloc, 0);
        _os.c(sloc, 1);
        _os.c(name, 2);
        _os.c(desc, 3);
        _os.a(uploadtime, 4);
        _os.a(modifytime, 5);
        _os.a(comment, 6);
        _os.a(comment_count, 7);
        _os.a(width, 8);
        _os.a(height, 9);
        _os.a(type, 10);
        _os.c(url, 11);
        _os.a(batchid, 12);
        _os.a(hd, 13);
        _os.a(hd_width, 14);
        _os.a(hd_height, 15);
        _os.c(hd_url, 16);
        _os.a(raw, 17);
        _os.c(raw_url, 18);
        _os.a(origin, 19);
        _os.a(comments, 20);
    }

    /**
     * Shared by every stPhoto and created on the first readFrom. It stays set from then on, so
     * later reads reuse the same one-element list.
     */
    static ArrayList<stComment> cache_comments;
    
    public void readFrom(e _is)
    {
        // String fields pass only a tag, while number fields also pass their current value as the
        // first argument. The tags 0 to 20 mirror writeTo.
        setLloc(_is.a(0, true));
        setSloc(_is.a(1, true));
        setName(_is.a(2, true));
        setDesc(_is.a(3, true));
        setUploadtime(_is.a(this.uploadtime, 4, true));
        setModifytime(_is.a(this.modifytime, 5, true));
        setComment(_is.a(this.comment, 6, true));
        setComment_count(_is.a(this.comment_count, 7, true));
        setWidth(_is.a(this.width, 8, true));
        setHeight(_is.a(this.height, 9, true));
        setType(_is.a(this.type, 10, true));
        setUrl(_is.a(11, true));
        setBatchid(_is.a(this.batchid, 12, true));
        setHd(_is.a(this.hd, 13, true));
        setHd_width(_is.a(this.hd_width, 14, true));
        setHd_height(_is.a(this.hd_height, 15, true));
        setHd_url(_is.a(16, true));
        setRaw(_is.a(this.raw, 17, true));
        setRaw_url(_is.a(18, true));
        // origin, at tag 19, is the only read here that passes false; every other field passes
        // true.
        setOrigin(_is.a(this.origin, 19, false));
        // prototype list telling the reader the element type
        if (cache_comments == null) {
            cache_comments = new ArrayList<stComment>();
            stComment photoinfo = new stComment();
            cache_comments.add( photoinfo );
        }
        // The value returned for tag 20 is cast to ArrayList<stComment> without a runtime element
        // check and replaces whatever list comments held.
        setComments((ArrayList<stComment>)_is.a(cache_comments, 20, true));
    }

    /**
     * Passes all twenty-one fields in declaration order, each with its own name, to a c built on
     * the caller's builder and level.
     */
    public void display(StringBuilder _os, int _level)
    {
        c _ds = new c(_os, _level);
        _ds.a(lloc, "lloc");
        _ds.a(sloc, "sloc");
        _ds.a(name, "name");
        _ds.a(desc, "desc");
        _ds.a(uploadtime, "uploadtime");
        _ds.a(modifytime, "modifytime");
        _ds.a(comment, "comment");
        _ds.a(comment_count, "comment_count");
        _ds.a(width, "width");
        _ds.a(height, "height");
        _ds.a(type, "type");
        _ds.a(url, "url");
        _ds.a(batchid, "batchid");
        _ds.a(hd, "hd");
        _ds.a(hd_width, "hd_width");
        _ds.a(hd_height, "hd_height");
        _ds.a(hd_url, "hd_url");
        _ds.a(raw, "raw");
        _ds.a(raw_url, "raw_url");
        _ds.a(origin, "origin");
        _ds.a(comments, "comments");
    }



}
