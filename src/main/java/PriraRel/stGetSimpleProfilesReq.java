/*
 * Carries a list of Long values, vUin, in a JceStruct subclass; writeTo passes it to an f and
 * readFrom reads it back from an e, both under index 0. readFrom needs the static cache_vUin list,
 * which it builds on its first call and reuses afterwards, passes it to e1.a and casts the result
 * back to ArrayList. The constructor and the setter store the list by reference, and the default
 * constructor leaves it null.
 */
package PriraRel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

import java.util.ArrayList;

public final class stGetSimpleProfilesReq extends JceStruct
    implements Cloneable
{

    public stGetSimpleProfilesReq()
    {
        vUin = null;
    }

    public stGetSimpleProfilesReq(ArrayList<Long> arraylist)
    {
        vUin = null;
        vUin = arraylist;
    }

    public String className()
    {
        return "PriraRel.stGetSimpleProfilesReq";
    }

    public String fullClassName()
    {
        return "PriraRel.stGetSimpleProfilesReq";
    }

    public ArrayList<Long> getVUin()
    {
        return vUin;
    }

    public void setVUin(ArrayList<Long> arraylist)
    {
        vUin = arraylist;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            stGetSimpleProfilesReq stgetsimpleprofilesreq = (stGetSimpleProfilesReq)obj;
            return g.a(vUin, stgetsimpleprofilesreq.vUin);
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
        f1.a(vUin, 0);
    }

    public void readFrom(e e1)
    {
        // Built only once, on the first readFrom of any instance, holding a single Long 0; later
        // calls pass that same list.
        if(cache_vUin == null)
        {
            cache_vUin = new ArrayList<Long>();
            Long defaultUin = Long.valueOf(0L);
            cache_vUin.add(defaultUin);
        }
        vUin = (ArrayList)e1.a((Object)cache_vUin, 0, true);
    }

    public void display(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        c1.a(vUin, "vUin");
    }

    public void displaySimple(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        c1.a(vUin, false);
    }

    /**
     * Static, so one list is shared by every instance; it stays null until readFrom first runs.
     */
    static ArrayList<Long> cache_vUin;
    public ArrayList<Long> vUin;
}
