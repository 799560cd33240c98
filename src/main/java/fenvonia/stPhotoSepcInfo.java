/*
 * Holds a URL with three long values (size, width and height by name) as a JceStruct. writeTo
 * sends url under tag 0 and the longs under tags 1 to 3, readFrom reads the same tags back through
 * the setters, and equals compares all four fields through g.a.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stPhotoSepcInfo extends JceStruct implements Cloneable
{
    public  String url = "";
    public  long iPhotoSize = 0;
    public  long iPhotoWidth = 0;
    public  long iPhotoHeight = 0;

    public String className()
    {
        return "fenvonia.stPhotoSepcInfo";
    }

    public String fullClassName()
    {
        return "fenvonia.stPhotoSepcInfo";
    }

    /**
     * The setters reassign the initializers, leaving url empty and the three longs at 0.
     */
    public stPhotoSepcInfo()
    {
        setUrl(url);
        setIPhotoSize(iPhotoSize);
        setIPhotoWidth(iPhotoWidth);
        setIPhotoHeight(iPhotoHeight);
    }

    public stPhotoSepcInfo(String url, long iPhotoSize, long iPhotoWidth, long iPhotoHeight)
    {
        setUrl(url);
        setIPhotoSize(iPhotoSize);
        setIPhotoWidth(iPhotoWidth);
        setIPhotoHeight(iPhotoHeight);
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public long getIPhotoSize()
    {
        return iPhotoSize;
    }

    public void setIPhotoSize(long iPhotoSize)
    {
        this.iPhotoSize = iPhotoSize;
    }

    public long getIPhotoWidth()
    {
        return iPhotoWidth;
    }

    public void setIPhotoWidth(long iPhotoWidth)
    {
        this.iPhotoWidth = iPhotoWidth;
    }

    public long getIPhotoHeight()
    {
        return iPhotoHeight;
    }

    public void setIPhotoHeight(long iPhotoHeight)
    {
        this.iPhotoHeight = iPhotoHeight;
    }

    /**
     * Null gives false; otherwise all four fields must pass g.a, checked in declaration order.
     */
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        stPhotoSepcInfo tc = (stPhotoSepcInfo) o;

        return  
        		g.a(url, tc.url) &&
                g.a(iPhotoSize, tc.iPhotoSize) &&
                g.a(iPhotoWidth, tc.iPhotoWidth) &&
                g.a(iPhotoHeight, tc.iPhotoHeight) ;

    }

    /**
     * Prints a stack trace on each call and always returns 0.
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
     * Returns null instead of a copy when super.clone throws and assertions are disabled.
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

    public void writeTo(f _os)
    {
        _os.c(url, 0);
        _os.a(iPhotoSize, 1);
        _os.a(iPhotoWidth, 2);
        _os.a(iPhotoHeight, 3);
    }

    /**
     * Each long read passes the field's current value along with its tag. The tag numbers match
     * writeTo, so iPhotoHeight is tag 3 on both sides.
     */
    public void readFrom(e _is)
    {
        setUrl(_is.a(0, true));
        setIPhotoSize(_is.a(this.iPhotoSize, 1, true));
        setIPhotoWidth(_is.a(this.iPhotoWidth, 2, true));
        setIPhotoHeight(_is.a(this.iPhotoHeight, 3, true));
    }

    /**
     * Passes the four fields in declaration order, each with its own name.
     */
    public void display(StringBuilder _os, int _level)
    {
        c _ds = new c(_os, _level);
        _ds.a(url, "url");
        _ds.a(iPhotoSize, "iPhotoSize");
        _ds.a(iPhotoWidth, "iPhotoWidth");
        _ds.a(iPhotoHeight, "iPhotoHeight");
    }



}
