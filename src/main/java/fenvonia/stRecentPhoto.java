/*
 * Holds a recent-photo record of thirteen fields as a JceStruct: eleven fields share their names
 * with stPhoto, plus albumid and albumname. writeTo hands the fields to the output object under
 * tags 0 to 12 in declaration order, and readFrom reads the same tags back through the setters.
 * display passes each field with its name, and equals chains g.a over all thirteen fields. Because
 * this type has no comment_count, its tags from width onward sit one lower than in stPhoto.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stRecentPhoto extends JceStruct implements Cloneable
{
    public  String lloc = "";
    public  String sloc = "";
    public  String name = "";
    public  String desc = "";
    public  int uploadtime = 0;
    public  int modifytime = 0;
    public  int comment = 0;
    public  int width = 0;
    public  int height = 0;
    public  int type = 0;
    public  String url = "";
    public  String albumid = "";
    public  String albumname = "";

    public String className()
    {
        return "fenvonia.stRecentPhoto";
    }

    public String fullClassName()
    {
        return "fenvonia.stRecentPhoto";
    }

    /**
     * The setter calls hand back each field's initializer, so a new instance has empty strings and
     * zero ints. The class is final, so no override can intercept them.
     */
    public stRecentPhoto()
    {
        setLloc(lloc);
        setSloc(sloc);
        setName(name);
        setDesc(desc);
        setUploadtime(uploadtime);
        setModifytime(modifytime);
        setComment(comment);
        setWidth(width);
        setHeight(height);
        setType(type);
        setUrl(url);
        setAlbumid(albumid);
        setAlbumname(albumname);
    }

    /**
     * Takes the thirteen values in the same order as the tags, lloc first and albumname last, and
     * stores each through its setter.
     */
    public stRecentPhoto(String lloc, String sloc, String name, String desc, int uploadtime, int modifytime, int comment, int width, int height, int type, String url, String albumid, String albumname)
    {
        setLloc(lloc);
        setSloc(sloc);
        setName(name);
        setDesc(desc);
        setUploadtime(uploadtime);
        setModifytime(modifytime);
        setComment(comment);
        setWidth(width);
        setHeight(height);
        setType(type);
        setUrl(url);
        setAlbumid(albumid);
        setAlbumname(albumname);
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

    public String getAlbumid()
    {
        return albumid;
    }

    public void setAlbumid(String albumid)
    {
        this.albumid = albumid;
    }

    public String getAlbumname()
    {
        return albumname;
    }

    public void setAlbumname(String albumname)
    {
        this.albumname = albumname;
    }

    /**
     * Returns false for null; otherwise every one of the thirteen fields must pass g.a, and
     * evaluation stops at the first mismatch.
     */
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        stRecentPhoto tc = (stRecentPhoto) o;

        return  
        		g.a(lloc, tc.lloc) &&
                g.a(sloc, tc.sloc) &&
                g.a(name, tc.name) &&
                g.a(desc, tc.desc) &&
                g.a(uploadtime, tc.uploadtime) &&
                g.a(modifytime, tc.modifytime) &&
                g.a(comment, tc.comment) &&
                g.a(width, tc.width) &&
                g.a(height, tc.height) &&
                g.a(type, tc.type) &&
                g.a(url, tc.url) &&
                g.a(albumid, tc.albumid) &&
                g.a(albumname, tc.albumname) ;

    }

    /**
     * Always prints a stack trace and returns 0, so every stRecentPhoto has the same hash code.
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
     * When super.clone throws, the assert fires only with assertions enabled; otherwise the method
     * returns null.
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
     * Tags are positional, from lloc at 0 to albumname at 12. For example, width goes out under
     * tag 7 here but under tag 8 in stPhoto.writeTo.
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
        _os.a(width, 7);
        _os.a(height, 8);
        _os.a(type, 9);
        _os.c(url, 10);
        _os.c(albumid, 11);
        _os.c(albumname, 12);
    }

    /**
     * Mirrors writeTo tag for tag. Every read passes true, and the int reads also pass the field's
     * current value ahead of the tag.
     */
    public void readFrom(e _is)
    {
        setLloc(_is.a(0, true));
        setSloc(_is.a(1, true));
        setName(_is.a(2, true));
        setDesc(_is.a(3, true));
        setUploadtime(_is.a(this.uploadtime, 4, true));
        setModifytime(_is.a(this.modifytime, 5, true));
        setComment(_is.a(this.comment, 6, true));
        setWidth(_is.a(this.width, 7, true));
        setHeight(_is.a(this.height, 8, true));
        setType(_is.a(this.type, 9, true));
        // url, albumid and albumname are read as strings under tags 10, 11 and 12, the last three
        // tags of the type.
        setUrl(_is.a(10, true));
        setAlbumid(_is.a(11, true));
        setAlbumname(_is.a(12, true));
    }

    /**
     * Passes the thirteen fields in declaration order, each with its own name, to a c built on the
     * caller's builder and level.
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
        _ds.a(width, "width");
        _ds.a(height, "height");
        _ds.a(type, "type");
        _ds.a(url, "url");
        _ds.a(albumid, "albumid");
        _ds.a(albumname, "albumname");
    }



}
