/*
 * Carries a reply of ret, msg, total and an albums list as a JceStruct, moved through the stream
 * by tags 0 to 3 in that order. readFrom stores each value the reader returns through its setter.
 * For tag 3 it passes the reader a lazily built one-element list that all instances share. equals
 * needs all four per-field calls to return true, and display lists the fields by name.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class stListAlbumRsp extends JceStruct implements Cloneable
{
    /**
     * Built on the first readFrom call with a single default stAlbum, then shared by every
     * instance. The albums field keeps the list the reader returns, not this one.
     */
    static ArrayList<stAlbum> cache_albums;
    
    public int ret = 0;

    
    public String msg = "";

    
    public long total = 0;

    
    public ArrayList<stAlbum> albums = null;

    public String className()
    {
        return "fenvonia.stListAlbumRsp";
    }
    
    public String fullClassName()
    {
        return "fenvonia.stListAlbumRsp";
    }

    /**
     * Leaves ret at 0, msg empty, total at 0 and albums null.
     */
    public stListAlbumRsp()
    {
    	setRet(this.ret);
    	setMsg(this.msg);
    	setTotal(this.total);
    	setAlbums(this.albums);
    }

    public stListAlbumRsp(int ret, String msg, long total, ArrayList<stAlbum> albums)
    {
    	setRet(ret);
    	setMsg(msg);
    	setTotal(total);
    	setAlbums(albums);
    }

    public int getRet()
    {
        return ret;
    }

    public void setRet(int ret)
    {
        this.ret = ret;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public long getTotal()
    {
        return total;
    }

    public void setTotal(long total)
    {
        this.total = total;
    }

    public ArrayList<stAlbum> getAlbums()
    {
        return albums;
    }

    /**
     * Stores the caller's list itself, so adding to that list later changes this response.
     */
    public void setAlbums(ArrayList<stAlbum> albums)
    {
        this.albums = albums;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null)
            return false;

        stListAlbumRsp t = (stListAlbumRsp) o;
        return (
        		com.qq.taf.jce.g.a(ret, t.ret)
&& 		com.qq.taf.jce.g.a(msg, t.msg)
&& 		com.qq.taf.jce.g.a(total, t.total)
&& 		com.qq.taf.jce.g.a(albums, t.albums)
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
        _os.a(ret, 0);
        // msg is the only String field and goes through c. The int, long and list fields all go
        // through a.
        _os.c(msg, 1);
        _os.a(total, 2);
        _os.a(albums, 3);
    }

    @Override
    public void readFrom(com.qq.taf.jce.e _is)
    {
        // All four tags, 0 to 3, are read with the last argument true, in the same order writeTo
        // uses.
        setRet(_is.a(ret, 0, true));
        setMsg(_is.a(1, true));
        setTotal(_is.a(total, 2, true));
        	// The check runs only while the shared cache is still null, so the default stAlbum is
        	// created once for the whole class.
        	if (null == cache_albums) {
		cache_albums = new ArrayList<stAlbum>();
		stAlbum tmp_fenvonia_stAlbum = new stAlbum();
		cache_albums.add(tmp_fenvonia_stAlbum);
	}
		setAlbums((ArrayList<stAlbum>) _is.a(cache_albums, 3, true));
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
		com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
		_ds.a(ret, "ret");
		_ds.a(msg, "msg");
		_ds.a(total, "total");
		_ds.a(albums, "albums");
    }
}
