/*
 * Carries a list of stSimpleProfile entries, vSimpleProfiles, in a JceStruct subclass; writeTo
 * passes the list to an f under index 0 and readFrom fills it from an e under the same index.
 * readFrom lazily builds the static cache_vSimpleProfiles, holding one default stSimpleProfile,
 * passes it to e1.a and casts the returned object to ArrayList. equals compares only the list, and
 * display and displaySimple hand the caller's StringBuilder and int to a new c with it.
 */
package PriraRel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

import java.util.ArrayList;

public final class stGetSimpleProfilesRsp extends JceStruct
    implements Cloneable
{

    public stGetSimpleProfilesRsp()
    {
        vSimpleProfiles = null;
    }

    public stGetSimpleProfilesRsp(ArrayList<stSimpleProfile> arraylist)
    {
        vSimpleProfiles = null;
        vSimpleProfiles = arraylist;
    }

    public String className()
    {
        return "PriraRel.stGetSimpleProfilesRsp";
    }

    public String fullClassName()
    {
        return "PriraRel.stGetSimpleProfilesRsp";
    }

    public ArrayList<stSimpleProfile> getVSimpleProfiles()
    {
        return vSimpleProfiles;
    }

    public void setVSimpleProfiles(ArrayList<stSimpleProfile> arraylist)
    {
        vSimpleProfiles = arraylist;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            stGetSimpleProfilesRsp stgetsimpleprofilesrsp = (stGetSimpleProfilesRsp)obj;
            return g.a(vSimpleProfiles, stgetsimpleprofilesrsp.vSimpleProfiles);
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
        f1.a(vSimpleProfiles, 0);
    }

    public void readFrom(e e1)
    {
        // Checked on every readFrom, but the list is created once and then shared; its single
        // element comes from stSimpleProfile's no-argument constructor, so its numeric fields are
        // 0 and its strings empty.
        if(cache_vSimpleProfiles == null)
        {
            cache_vSimpleProfiles = new ArrayList<stSimpleProfile>();
            stSimpleProfile stsimpleprofile = new stSimpleProfile();
            cache_vSimpleProfiles.add(stsimpleprofile);
        }
        vSimpleProfiles = (ArrayList)e1.a((Object)cache_vSimpleProfiles, 0, true);
    }

    public void display(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        c1.a(vSimpleProfiles, "vSimpleProfiles");
    }

    public void displaySimple(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        c1.a(vSimpleProfiles, false);
    }

    /**
     * Static and lazily filled by readFrom; no other method here reads it.
     */
    static ArrayList<stSimpleProfile> cache_vSimpleProfiles;
    public ArrayList<stSimpleProfile> vSimpleProfiles;
}
