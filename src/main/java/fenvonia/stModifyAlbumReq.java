/*
 * Holds a request of fourteen fields as a JceStruct, moved by tags 0 to 13 in declaration order.
 * Eight fields are strings and go through c, while reqComm, the numbers and the list go through a.
 * album_white_list is the only field treated as optional. writeTo skips it when it is null, and
 * readFrom reads its tag 11 with false, while all other tags are read with true. Two class-wide
 * caches, a stReqComm and a one-element Long list, are built on the first read and shared by all
 * instances.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class stModifyAlbumReq extends JceStruct implements Cloneable
{
    /**
     * Seeded once with a single Long of 0 and then shared by every instance for reading tag 11.
     * The field keeps the list the reader returns, not this one.
     */
    static ArrayList<Long> cache_album_white_list;
    /**
     * Created on the first readFrom call and passed with tag 0. reqComm then holds the object the
     * reader returns.
     */
    static stReqComm cache_reqComm;
    
    public stReqComm reqComm = null;

    
    public String id = "";

    
    public String modifytype = "";

    
    public String name = "";

    
    public String desc = "";

    
    public int priv = 0;

    
    public int pypriv = 0;

    
    public long classid = 0;

    
    public String bitmap = "";

    
    public String question = "";

    
    /**
     * A string at tag 10, written through c right after question at tag 9.
     */
    public String password = "";

    
    /**
     * Starts as null. While it is null, writeTo passes nothing for tag 11.
     */
    public ArrayList<Long> album_white_list = null;

    
    public long in_charset = 0;

    
    public long out_charset = 0;

    public String className()
    {
        return "fenvonia.stModifyAlbumReq";
    }
    
    public String fullClassName()
    {
        return "fenvonia.stModifyAlbumReq";
    }

    /**
     * Passes every initializer back through its setter: reqComm and album_white_list stay null,
     * the six strings stay empty, and every number stays 0.
     */
    public stModifyAlbumReq()
    {
    	setReqComm(this.reqComm);
    	setId(this.id);
    	setModifytype(this.modifytype);
    	setName(this.name);
    	setDesc(this.desc);
    	setPriv(this.priv);
    	setPypriv(this.pypriv);
    	setClassid(this.classid);
    	setBitmap(this.bitmap);
    	setQuestion(this.question);
    	setPassword(this.password);
    	setAlbum_white_list(this.album_white_list);
    	setIn_charset(this.in_charset);
    	setOut_charset(this.out_charset);
    }

    /**
     * The fourteen arguments follow tag order 0 to 13. reqComm and album_white_list are stored by
     * reference.
     */
    public stModifyAlbumReq(stReqComm reqComm, String id, String modifytype, String name, String desc, int priv, int pypriv, long classid, String bitmap, String question, String password, ArrayList<Long> album_white_list, long in_charset, long out_charset)
    {
    	setReqComm(reqComm);
    	setId(id);
    	setModifytype(modifytype);
    	setName(name);
    	setDesc(desc);
    	setPriv(priv);
    	setPypriv(pypriv);
    	setClassid(classid);
    	setBitmap(bitmap);
    	setQuestion(question);
    	setPassword(password);
    	setAlbum_white_list(album_white_list);
    	setIn_charset(in_charset);
    	setOut_charset(out_charset);
    }

    public stReqComm getReqComm()
    {
        return reqComm;
    }

    public void setReqComm(stReqComm reqComm)
    {
        this.reqComm = reqComm;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getModifytype()
    {
        return modifytype;
    }

    public void setModifytype(String modifytype)
    {
        this.modifytype = modifytype;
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

    public int getPriv()
    {
        return priv;
    }

    public void setPriv(int priv)
    {
        this.priv = priv;
    }

    public int getPypriv()
    {
        return pypriv;
    }

    public void setPypriv(int pypriv)
    {
        this.pypriv = pypriv;
    }

    public long getClassid()
    {
        return classid;
    }

    public void setClassid(long classid)
    {
        this.classid = classid;
    }

    public String getBitmap()
    {
        return bitmap;
    }

    public void setBitmap(String bitmap)
    {
        this.bitmap = bitmap;
    }

    public String getQuestion()
    {
        return question;
    }

    public void setQuestion(String question)
    {
        this.question = question;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public ArrayList<Long> getAlbum_white_list()
    {
        return album_white_list;
    }

    /**
     * Stores the caller's list itself. Setting null here makes writeTo leave out tag 11.
     */
    public void setAlbum_white_list(ArrayList<Long> album_white_list)
    {
        this.album_white_list = album_white_list;
    }

    public long getIn_charset()
    {
        return in_charset;
    }

    public void setIn_charset(long in_charset)
    {
        this.in_charset = in_charset;
    }

    public long getOut_charset()
    {
        return out_charset;
    }

    public void setOut_charset(long out_charset)
    {
        this.out_charset = out_charset;
    }

    @Override
    public boolean equals(Object o)
    {
        // Only null is rejected before the cast. All fourteen per-field calls must then return
        // true.
        if(o == null)
            return false;

        stModifyAlbumReq t = (stModifyAlbumReq) o;
        return (
        		com.qq.taf.jce.g.a(reqComm, t.reqComm)
&& 		com.qq.taf.jce.g.a(id, t.id)
&& 		com.qq.taf.jce.g.a(modifytype, t.modifytype)
&& 		com.qq.taf.jce.g.a(name, t.name)
&& 		com.qq.taf.jce.g.a(desc, t.desc)
&& 		com.qq.taf.jce.g.a(priv, t.priv)
&& 		com.qq.taf.jce.g.a(pypriv, t.pypriv)
&& 		com.qq.taf.jce.g.a(classid, t.classid)
&& 		com.qq.taf.jce.g.a(bitmap, t.bitmap)
&& 		com.qq.taf.jce.g.a(question, t.question)
&& 		com.qq.taf.jce.g.a(password, t.password)
&& 		com.qq.taf.jce.g.a(album_white_list, t.album_white_list)
&& 		com.qq.taf.jce.g.a(in_charset, t.in_charset)
&& 		com.qq.taf.jce.g.a(out_charset, t.out_charset)
);
    }

    @Override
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

    @Override
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            assert false; 
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.f _os)
    {
        // These tags must match readFrom. The strings id, modifytype, name, desc, bitmap, question
        // and password use tags 1 to 4 and 8 to 10, while priv, pypriv and classid use 5 to 7.
        _os.a(reqComm, 0);
        _os.c(id, 1);
        _os.c(modifytype, 2);
        _os.c(name, 3);
        _os.c(desc, 4);
        _os.a(priv, 5);
        _os.a(pypriv, 6);
        _os.a(classid, 7);
        _os.c(bitmap, 8);
        _os.c(question, 9);
        _os.c(password, 10);
        // The null check means an absent list produces nothing for tag 11, instead of a call with
        // a null value.
        if(album_white_list != null)
            _os.a(album_white_list, 11);
        // Tags 12 and 13 are written even when tag 11 was skipped, so the tag numbers stay fixed
        // whether or not the list is present.
        _os.a(in_charset, 12);
        _os.a(out_charset, 13);
    }

    @Override
    public void readFrom(com.qq.taf.jce.e _is)
    {
        // The shared stReqComm cache is created lazily before tag 0 is read.
        if (null == cache_reqComm) {
            cache_reqComm = new stReqComm();
        }
        setReqComm((stReqComm) _is.b(cache_reqComm, 0, true));
        // String tags are read by tag alone, with no current value passed in.
        setId(_is.a(1, true));
        setModifytype(_is.a(2, true));
        setName(_is.a(3, true));
        setDesc(_is.a(4, true));
        // priv, pypriv and classid pass their current value first, followed by the tag and true.
        setPriv(_is.a(priv, 5, true));
        setPypriv(_is.a(pypriv, 6, true));
        setClassid(_is.a(classid, 7, true));
        setBitmap(_is.a(8, true));
        setQuestion(_is.a(9, true));
        setPassword(_is.a(10, true));
        	// Seeds the shared list with one Long 0 on the first read only. Later reads reuse that
        	// one-element list.
        	if (null == cache_album_white_list) {
		cache_album_white_list = new ArrayList<Long>();
		Long tmp_long = 0l;
		cache_album_white_list.add(tmp_long);
	}
		// Tag 11 is the only read here with false as the last argument, which pairs with writeTo
		// skipping a null list.
		setAlbum_white_list((ArrayList<Long>) _is.a(cache_album_white_list, 11, false));
        // Unlike stListAlbumReq and stListPhotoReq, the charset tags here are read with true.
        setIn_charset(_is.a(in_charset, 12, true));
        setOut_charset(_is.a(out_charset, 13, true));
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
		// Lists all fourteen fields by name in tag order, including password and album_white_list.
		com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
		_ds.a(reqComm, "reqComm");
		_ds.a(id, "id");
		_ds.a(modifytype, "modifytype");
		_ds.a(name, "name");
		_ds.a(desc, "desc");
		_ds.a(priv, "priv");
		_ds.a(pypriv, "pypriv");
		_ds.a(classid, "classid");
		_ds.a(bitmap, "bitmap");
		_ds.a(question, "question");
		_ds.a(password, "password");
		_ds.a(album_white_list, "album_white_list");
		_ds.a(in_charset, "in_charset");
		_ds.a(out_charset, "out_charset");
    }
}
