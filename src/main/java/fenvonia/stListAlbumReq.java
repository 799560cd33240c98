/*
 * Holds a request of six fields as a JceStruct: a shared stReqComm, then start, num, sort,
 * in_charset and out_charset, all longs. writeTo passes each field to the output with a fixed tag
 * from 0 to 5 in declaration order. readFrom reads the fields back by those same tags and stores
 * each one through its setter, so a tag must not change on one side without the other. equals
 * needs all six per-field calls to return true, and display lists the fields by name in tag order.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

public final class stListAlbumReq extends JceStruct implements Cloneable
{
    /**
     * One instance is shared by every stListAlbumReq. readFrom creates it on its first call and
     * passes it to the reader along with tag 0. The field then keeps the object the reader
     * returns, not this cache.
     */
    static stReqComm cache_reqComm;
    
    public stReqComm reqComm = null;

    
    public long start = 0;

    
    public long num = 0;

    
    public long sort = 0;

    
    public long in_charset = 0;

    
    public long out_charset = 0;

    public String className()
    {
        return "fenvonia.stListAlbumReq";
    }
    
    public String fullClassName()
    {
        return "fenvonia.stListAlbumReq";
    }

    /**
     * Passes each field's initializer value back through its setter, so a new instance starts with
     * reqComm null and all five longs at 0.
     */
    public stListAlbumReq()
    {
    	setReqComm(this.reqComm);
    	setStart(this.start);
    	setNum(this.num);
    	setSort(this.sort);
    	setIn_charset(this.in_charset);
    	setOut_charset(this.out_charset);
    }

    /**
     * reqComm is stored by reference, so later changes to the caller's stReqComm show up in this
     * request.
     */
    public stListAlbumReq(stReqComm reqComm, long start, long num, long sort, long in_charset, long out_charset)
    {
    	setReqComm(reqComm);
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

    public long getSort()
    {
        return sort;
    }

    public void setSort(long sort)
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
        // Only null is rejected here. Any other argument is cast to stListAlbumReq before its
        // fields are compared.
        if(o == null)
            return false;

        stListAlbumReq t = (stListAlbumReq) o;
        return (
        		com.qq.taf.jce.g.a(reqComm, t.reqComm)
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
        // Delegates entirely to super.clone. No field, including reqComm, is copied separately
        // here.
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
        // These tags must match readFrom: reqComm 0, start 1, num 2, sort 3, in_charset 4,
        // out_charset 5.
        _os.a(reqComm, 0);
        _os.a(start, 1);
        _os.a(num, 2);
        _os.a(sort, 3);
        _os.a(in_charset, 4);
        _os.a(out_charset, 5);
    }

    @Override
    public void readFrom(com.qq.taf.jce.e _is)
    {
        // The cache is built lazily on the first read by any instance and reused after that.
        if (null == cache_reqComm) {
            cache_reqComm = new stReqComm();
        }
        setReqComm((stReqComm) _is.b(cache_reqComm, 0, true));
        // For each long, the current field value goes in as the first argument. The last argument
        // is true for tags 0 to 3 and false for the two charset tags 4 and 5.
        setStart(_is.a(start, 1, true));
        setNum(_is.a(num, 2, true));
        setSort(_is.a(sort, 3, true));
        setIn_charset(_is.a(in_charset, 4, false));
        setOut_charset(_is.a(out_charset, 5, false));
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
		// Hands each field and its name to a helper built over the given builder and level, in the
		// same order as the tags.
		com.qq.taf.jce.c _ds = new com.qq.taf.jce.c(_os, _level);
		_ds.a(reqComm, "reqComm");
		_ds.a(start, "start");
		_ds.a(num, "num");
		_ds.a(sort, "sort");
		_ds.a(in_charset, "in_charset");
		_ds.a(out_charset, "out_charset");
    }
}
