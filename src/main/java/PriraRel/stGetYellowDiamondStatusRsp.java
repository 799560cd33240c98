/*
 * Pairs a string sUin with an int bStatus in a JceStruct subclass. writeTo passes sUin at index 0
 * and bStatus at index 1 to an f, and readFrom reads them from an e at the same indexes in the
 * same order, so the two methods must keep these indexes in step. equals requires both fields to
 * pass g.a, checking sUin first.
 */
package PriraRel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stGetYellowDiamondStatusRsp extends JceStruct
    implements Cloneable
{

    public stGetYellowDiamondStatusRsp()
    {
        // bStatus is not set here and keeps Java's default of 0.
        sUin = "";
    }

    public stGetYellowDiamondStatusRsp(String uin, int status)
    {
        sUin = "";
        bStatus = 0;
        sUin = uin;
        bStatus = status;
    }

    public String className()
    {
        return "PriraRel.stGetYellowDiamondStatusRsp";
    }

    public String fullClassName()
    {
        return "PriraRel.stGetYellowDiamondStatusRsp";
    }

    public String getSUin()
    {
        return sUin;
    }

    public void setSUin(String s)
    {
        sUin = s;
    }

    public int getBStatus()
    {
        return bStatus;
    }

    public void setBStatus(int i)
    {
        bStatus = i;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            stGetYellowDiamondStatusRsp stgetyellowdiamondstatusrsp = (stGetYellowDiamondStatusRsp)obj;
            return g.a(sUin, stgetyellowdiamondstatusrsp.sUin) && g.a(bStatus, stgetyellowdiamondstatusrsp.bStatus);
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
        f1.a(bStatus, 1);
    }

    public void readFrom(e e1)
    {
        sUin = e1.a(0, true);
        // Unlike the string read above, the int read also takes the field's present value, which
        // is 0 on a freshly built object.
        bStatus = e1.a(bStatus, 1, true);
    }

    public void display(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        c1.a(sUin, "sUin");
        c1.a(bStatus, "bStatus");
    }

    public void displaySimple(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        // sUin gets true and the last field, bStatus, gets false, the same pattern as the other
        // displaySimple methods.
        c1.a(sUin, true);
        c1.a(bStatus, false);
    }

    public String sUin;
    public int bStatus;
}
