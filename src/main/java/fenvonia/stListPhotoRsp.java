/*
 * Carries a reply of ret, msg, an album, total, finish and a photos list as a JceStruct, moved by
 * tags 0 to 5 in declaration order. readFrom uses two class-wide caches: a default stAlbum for tag
 * 2 and a one-element stPhoto list for tag 5. Each is created on the first read and then shared.
 * Every value the reader returns is stored through its setter. equals needs all six per-field
 * calls to return true, and display lists the fields by name.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class stListPhotoRsp extends JceStruct implements Cloneable
{
    /**
     * Created on the first readFrom call and passed with tag 2. The album field keeps the object
     * the reader returns, not this cache.
     */
    static stAlbum cache_album;
    /**
     * Built once with a single default stPhoto and shared by all instances for reading tag 5.
     */
    static ArrayList<stPhoto> cache_photos;
    
    public int ret = 0;

    
    public String msg = "";

    
    public stAlbum album = null;

    
    public long total = 0;

    
    public long finish = 0;

    
    public ArrayList<stPhoto> photos = null;

    public String className()
    {
        return "fenvonia.stListPhotoRsp";
    }
    
    public String fullClassName()
    {
        return "fenvonia.stListPhotoRsp";
    }

    /**
     * Leaves ret, total and finish at 0, msg empty, and both album and photos null.
     */
    public stListPhotoRsp()
    {
    	setRet(this.ret);
    	setMsg(this.msg);
    	setAlbum(this.album);
    	setTotal(this.total);
    	setFinish(this.finish);
    	setPhotos(this.photos);
    }

    public stListPhotoRsp(int ret, String msg, stAlbum album, long total, long finish, ArrayList<stPhoto> photos)
    {
    	setRet(ret);
    	setMsg(msg);
    	setAlbum(album);
    	setTotal(total);
    	setFinish(finish);
    	setPhotos(photos);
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

    public stAlbum getAlbum()
    {
        return album;
    }

    public void setAlbum(stAlbum album)
    {
        this.album = album;
    }

    public long getTotal()
    {
        return total;
    }

    public void setTotal(long total)
    {
        this.total = total;
    }

    public long getFinish()
    {
        return finish;
    }

    public void setFinish(long finish)
    {
        this.finish = finish;
    }

    public ArrayList<stPhoto> getPhotos()
    {
        return photos;
    }

    /**
     * Stores the caller's list by reference, so later edits to that list show up in this response.
     */
    public void setPhotos(ArrayList<stPhoto> photos)
    {
        this.photos = photos;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null)
            return false;

        stListPhotoRsp t = (stListPhotoRsp) o;
        return (
        		com.qq.taf.jce.g.a(ret, t.ret)
&& 		com.qq.taf.jce.g.a(msg, t.msg)
&& 		com.qq.taf.jce.g.a(album, t.album)
&& 		com.qq.taf.jce.g.a(total, t.total)
&& 		com.qq.taf.jce.g.a(finish, t.finish)
&& 		com.qq.taf.jce.g.a(photos, t.photos)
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
        // These tags must match readFrom: ret 0, msg 1, album 2, total 3, finish 4, photos 5. msg
        // alone goes through c.
        _os.a(ret, 0);
        _os.c(msg, 1);
        _os.a(album, 2);
        _os.a(total, 3);
        _os.a(finish, 4);
        _os.a(photos, 5);
    }

    @Override
    public void readFrom(com.qq.taf.jce.e _is)
    {
        setRet(_is.a(ret, 0, true));
        setMsg(_is.a(1, true));
        // The album cache must exist before tag 2 is read. It is built only when still null, so
        // later reads reuse it.
        if (null == cache_album) {
            cache_album = new stAlbum();
        }
        setAlbum((stAlbum) _is.b(cache_album, 2, true));
        setTotal(_is.a(total, 3, true));
        setFinish(_is.a(finish, 4, true));
        	// The list is seeded with one default element only on the first read. Later reads pass
        	// the same one-element list.
        	if (null == cache_photos) {
		cache_photos = new ArrayList<stPhoto>();
		stPhoto tmp_fenvonia_stPhoto = new stPhoto();
		cache_photos.add(tmp_fenvonia_stPhoto);
	}
		// Every tag in this method, 0 to 5, is read with the last argument true.
		setPhotos((ArrayList<stPhoto>) _is.a(cache_photos, 5, true));
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
		com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
		_ds.a(ret, "ret");
		_ds.a(msg, "msg");
		_ds.a(album, "album");
		_ds.a(total, "total");
		_ds.a(finish, "finish");
		_ds.a(photos, "photos");
    }
}
