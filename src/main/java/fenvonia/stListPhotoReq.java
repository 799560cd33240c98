/*
 * Holds a request of seven fields as a JceStruct: a shared stReqComm, an albumid string, start and
 * num as longs, sort as an int, and two charset longs. writeTo passes the fields with tags 0 to 6
 * in declaration order, and readFrom reads them back by the same tags through the setters. It
 * follows the same pattern as stListAlbumReq, with albumid inserted at tag 1, so every later tag
 * is shifted up by one. equals needs all seven per-field calls to return true, and display lists
 * the fields by name.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

public final class stListPhotoReq extends JceStruct implements Cloneable
{
    /**
     * One instance is shared by every stListPhotoReq. readFrom creates it on its first call and
     * passes it with tag 0, and reqComm then keeps what the reader returns.
     */
    static stReqComm cache_reqComm;
    
    public stReqComm reqComm = null;

    
    /**
     * Tag 1. Unlike the numeric fields, it goes through c when written and is read with no
     * current-value argument.
     */
    public String albumid = "";

    
    public long start = 0;

    
    public long num = 0;

    
    /**
     * Declared as an int here, whereas stListAlbumReq declares sort as a long. Both are read and
     * written at their own tag in the same way.
     */
    public int sort = 0;

    
    public long in_charset = 0;

    
    public long out_charset = 0;

    public String className()
    {
        return "fenvonia.stListPhotoReq";
    }
    
    public String fullClassName()
    {
        return "fenvonia.stListPhotoReq";
    }

    /**
     * Re-stores the initializer values through the setters, leaving reqComm null, albumid empty,
     * and every number at 0.
     */
    public stListPhotoReq()
    {
    	setReqComm(this.reqComm);
    	setAlbumid(this.albumid);
    	setStart(this.start);
    	setNum(this.num);
    	setSort(this.sort);
    	setIn_charset(this.in_charset);
    	setOut_charset(this.out_charset);
    }

    /**
     * The argument order matches the tag order used by writeTo and readFrom.
     */
    public stListPhotoReq(stReqComm reqComm, String albumid, long start, long num, int sort, long in_charset, long out_charset)
    {
    	setReqComm(reqComm);
    	setAlbumid(albumid);
    	setStart(start);
    	setNum(num);
    	setSort(sort);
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

    public String getAlbumid()
    {
        return albumid;
    }

    public void setAlbumid(String albumid)
    {
        this.albumid = albumid;
    }

    public long getStart()
    {
        return start;
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    public long getNum()
    {
        return num;
    }

    public void setNum(long num)
    {
        this.num = num;
    }

    public int getSort()
    {
        return sort;
    }

    public void setSort(int sort)
    {
        this.sort = sort;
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
        // Only null is rejected before the argument is cast to stListPhotoReq and compared field
        // by field.
        if(o == null)
            return false;

        stListPhotoReq t = (stListPhotoReq) o;
        return (
        		com.qq.taf.jce.g.a(reqComm, t.reqComm)
&& 		com.qq.taf.jce.g.a(albumid, t.albumid)
&& 		com.qq.taf.jce.g.a(start, t.start)
&& 		com.qq.taf.jce.g.a(num, t.num)
&& 		com.qq.taf.jce.g.a(sort, t.sort)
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
        // These tags must match readFrom: reqComm 0, albumid 1, start 2, num 3, sort 4, in_charset
        // 5, out_charset 6.
        _os.a(reqComm, 0);
        _os.c(albumid, 1);
        _os.a(start, 2);
        _os.a(num, 3);
        _os.a(sort, 4);
        _os.a(in_charset, 5);
        _os.a(out_charset, 6);
    }

    @Override
    public void readFrom(com.qq.taf.jce.e _is)
    {
        // The shared cache is created lazily on the first read and reused by every later read.
        if (null == cache_reqComm) {
            cache_reqComm = new stReqComm();
        }
        setReqComm((stReqComm) _is.b(cache_reqComm, 0, true));
        // A string is read by tag alone, while the numeric reads below also pass the field's
        // current value first.
        setAlbumid(_is.a(1, true));
        setStart(_is.a(start, 2, true));
        setNum(_is.a(num, 3, true));
        setSort(_is.a(sort, 4, true));
        // The two charset tags, 5 and 6, are the only ones read with false as the last argument.
        setIn_charset(_is.a(in_charset, 5, false));
        setOut_charset(_is.a(out_charset, 6, false));
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
		// Hands each field and its name, in tag order, to a helper built over the given builder
		// and level.
		com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
		_ds.a(reqComm, "reqComm");
		_ds.a(albumid, "albumid");
		_ds.a(start, "start");
		_ds.a(num, "num");
		_ds.a(sort, "sort");
		_ds.a(in_charset, "in_charset");
		_ds.a(out_charset, "out_charset");
    }
}
