/*
 * Carries a single string, sFaceUrl, in a JceStruct subclass: writeTo passes it to an f and
 * readFrom reads it back from an e, both under index 0, so that index must stay the same on both
 * sides. equals compares only sFaceUrl, hashCode gives 0 for every instance, and display and
 * displaySimple hand the caller's StringBuilder and int to a new c along with the field.
 */
package PriraRel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stGetFaceUrlRsp extends JceStruct
    implements Cloneable
{

    public stGetFaceUrlRsp()
    {
        sFaceUrl = "";
    }

    public stGetFaceUrlRsp(String s)
    {
        // The empty string is set first and then replaced by s, so a null argument leaves the
        // field null.
        sFaceUrl = "";
        sFaceUrl = s;
    }

    public String className()
    {
        return "PriraRel.stGetFaceUrlRsp";
    }

    public String fullClassName()
    {
        return "PriraRel.stGetFaceUrlRsp";
    }

    public String getSFaceUrl()
    {
        return sFaceUrl;
    }

    public void setSFaceUrl(String s)
    {
        sFaceUrl = s;
    }

    public boolean equals(Object obj)
    {
        // Null gives false; any other argument is cast to this class before its sFaceUrl is handed
        // to g.a with this one.
        if(obj == null)
        {
            return false;
        } else
        {
            stGetFaceUrlRsp stgetfaceurlrsp = (stGetFaceUrlRsp)obj;
            return g.a(sFaceUrl, stgetfaceurlrsp.sFaceUrl);
        }
    }

    public int hashCode()
    {
        try
        {
            // The exception is caught straight away, so each call prints its stack trace and then
            // returns 0.
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return 0;
    }

    public Object clone()
    {
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            assert false;
        }
        return obj;
    }

    public void writeTo(f f1)
    {
        f1.c(sFaceUrl, 0);
    }

    public void readFrom(e e1)
    {
        sFaceUrl = e1.a(0, true);
    }

    public void display(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        c1.a(sFaceUrl, "sFaceUrl");
    }

    public void displaySimple(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        c1.a(sFaceUrl, false);
    }

    public String sFaceUrl;
}
