/*
 * Carries one string, sUin, in a JceStruct subclass: writeTo passes it to an f and readFrom reads
 * it from an e, both at index 0. The default constructor starts sUin as an empty string, equals
 * compares only sUin, and hashCode returns 0 for every instance after printing a stack trace.
 */
package PriraRel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stGetYellowDiamondStatusReq extends JceStruct
    implements Cloneable
{

    public stGetYellowDiamondStatusReq()
    {
        sUin = "";
    }

    public stGetYellowDiamondStatusReq(String s)
    {
        // The empty-string default is overwritten at once, so a null s leaves sUin null.
        sUin = "";
        sUin = s;
    }

    public String className()
    {
        return "PriraRel.stGetYellowDiamondStatusReq";
    }

    public String fullClassName()
    {
        return "PriraRel.stGetYellowDiamondStatusReq";
    }

    public String getSUin()
    {
        return sUin;
    }

    public void setSUin(String s)
    {
        sUin = s;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            stGetYellowDiamondStatusReq stgetyellowdiamondstatusreq = (stGetYellowDiamondStatusReq)obj;
            return g.a(sUin, stgetyellowdiamondstatusreq.sUin);
        }
    }

    public int hashCode()
    {
        try
        {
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
        f1.c(sUin, 0);
    }

    public void readFrom(e e1)
    {
        sUin = e1.a(0, true);
    }

    public void display(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        c1.a(sUin, "sUin");
    }

    public void displaySimple(StringBuilder stringbuilder, int i)
    {
        // Passes false, the flag that the last field gets in every displaySimple here; with one
        // field it is also the first.
        c c1 = new c(stringbuilder, i);
        c1.a(sUin, false);
    }

    public String sUin;
}
