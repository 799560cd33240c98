/*
 * Carries a result code and a message as a JceStruct: writeTo hands ret under tag 0 and msg under
 * tag 1 to the output object, readFrom reads the same tags back through the setters, and display
 * passes each field with its name. equals compares both fields through g.a, and hashCode gives the
 * same value for every instance.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stModifyAlbumRsp extends JceStruct implements Cloneable
{
    public  int ret = 0;
    public  String msg = "";

    public String className()
    {
        return "fenvonia.stModifyAlbumRsp";
    }

    public String fullClassName()
    {
        return "fenvonia.stModifyAlbumRsp";
    }

    /**
     * The setter calls reassign the initializer values, so a new instance holds ret 0 and an empty
     * msg.
     */
    public stModifyAlbumRsp()
    {
        setRet(ret);
        setMsg(msg);
    }

    public stModifyAlbumRsp(int ret, String msg)
    {
        setRet(ret);
        setMsg(msg);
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

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        stModifyAlbumRsp tc = (stModifyAlbumRsp) o;

        return  
        		g.a(ret, tc.ret) &&
                g.a(msg, tc.msg) ;

    }

    /**
     * Prints a stack trace on every call and returns 0, so all instances share one hash.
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
        _os.a(ret, 0);
        _os.c(msg, 1);
    }

    public void readFrom(e _is)
    {
        // Tag 0 for ret and tag 1 for msg have to stay equal to the numbers used in writeTo.
        setRet(_is.a(ret, 0, true));
        setMsg(_is.a(1, true));
    }

    public void display(StringBuilder _os, int _level)
    {
        c _ds = new c(_os, _level);
        _ds.a(ret, "ret");
        _ds.a(msg, "msg");
    }



}
