/*
 * Holds one record of nine fields, two longs, two ints and five strings, in a JceStruct subclass.
 * writeTo passes the fields to an f at indexes 0 to 8 in declaration order, and readFrom reads
 * them back from an e at the same indexes. The read flag is true only for iUin and sNick; writeTo
 * skips sCountry, sProvince, sCity and sCurrLocationID when they are null, and these four are all
 * read with false. Both constructors start from the same defaults of 0 and empty strings, and
 * equals compares all nine fields.
 */
package PriraRel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stSimpleProfile extends JceStruct
    implements Cloneable
{

    public stSimpleProfile()
    {
        iUin = 0L;
        sNick = "";
        sCountry = "";
        sProvince = "";
        cGender = 0;
        sCity = "";
        iBirthday = 0L;
        iAge = 0;
        sCurrLocationID = "";
    }

    public stSimpleProfile(long uin, String nick, String country, String province, int gender, String city, long birthday, int age, 
            String currLocationId)
    {
        // Defaults are assigned first and then overwritten by the arguments, so null strings
        // passed in stay null; writeTo later skips sCountry, sProvince, sCity and sCurrLocationID
        // when null, but not sNick.
        iUin = 0L;
        sNick = "";
        sCountry = "";
        sProvince = "";
        cGender = 0;
        sCity = "";
        iBirthday = 0L;
        iAge = 0;
        sCurrLocationID = "";
        iUin = uin;
        sNick = nick;
        sCountry = country;
        sProvince = province;
        cGender = gender;
        sCity = city;
        iBirthday = birthday;
        iAge = age;
        sCurrLocationID = currLocationId;
    }

    public String className()
    {
        return "PriraRel.stSimpleProfile";
    }

    public String fullClassName()
    {
        return "PriraRel.stSimpleProfile";
    }

    public long getIUin()
    {
        return iUin;
    }

    public void setIUin(long l)
    {
        iUin = l;
    }

    public String getSNick()
    {
        return sNick;
    }

    public void setSNick(String s)
    {
        sNick = s;
    }

    public String getSCountry()
    {
        return sCountry;
    }

    public void setSCountry(String s)
    {
        sCountry = s;
    }

    public String getSProvince()
    {
        return sProvince;
    }

    public void setSProvince(String s)
    {
        sProvince = s;
    }

    public int getCGender()
    {
        return cGender;
    }

    public void setCGender(int i)
    {
        cGender = i;
    }

    public String getSCity()
    {
        return sCity;
    }

    public void setSCity(String s)
    {
        sCity = s;
    }

    public long getIBirthday()
    {
        return iBirthday;
    }

    public void setIBirthday(long l)
    {
        iBirthday = l;
    }

    public int getIAge()
    {
        return iAge;
    }

    public void setIAge(int i)
    {
        iAge = i;
    }

    public String getSCurrLocationID()
    {
        return sCurrLocationID;
    }

    public void setSCurrLocationID(String s)
    {
        sCurrLocationID = s;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            stSimpleProfile stsimpleprofile = (stSimpleProfile)obj;
            // The && chain stops at the first g.a call that returns false, checking in declaration
            // order from iUin to sCurrLocationID.
            return g.a(iUin, stsimpleprofile.iUin) && g.a(sNick, stsimpleprofile.sNick) && g.a(sCountry, stsimpleprofile.sCountry) && g.a(sProvince, stsimpleprofile.sProvince) && g.a(cGender, stsimpleprofile.cGender) && g.a(sCity, stsimpleprofile.sCity) && g.a(iBirthday, stsimpleprofile.iBirthday) && g.a(iAge, stsimpleprofile.iAge) && g.a(sCurrLocationID, stsimpleprofile.sCurrLocationID);
        }
    }

    public int hashCode()
    {
        try
        {
            // The thrown exception is caught at once, so each call just prints a trace and every
            // instance gets 0.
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
        f1.a(iUin, 0);
        f1.c(sNick, 1);
        // Only these four strings are null-checked; sNick at index 1 is passed to f1.c even when
        // null.
        if(sCountry != null)
            f1.c(sCountry, 2);
        if(sProvince != null)
            f1.c(sProvince, 3);
        // The numeric fields are always passed, so indexes 4, 6 and 7 are written for every
        // profile, holding 0 when never set.
        f1.a(cGender, 4);
        if(sCity != null)
            f1.c(sCity, 5);
        f1.a(iBirthday, 6);
        f1.a(iAge, 7);
        if(sCurrLocationID != null)
            f1.c(sCurrLocationID, 8);
    }

    public void readFrom(e e1)
    {
        // Each numeric read passes the field's current value with its index; on a fresh object
        // that value is 0 from the constructor.
        iUin = e1.a(iUin, 0, true);
        sNick = e1.a(1, true);
        // Indexes 2 to 8 are all read with false, including the four strings that writeTo leaves
        // out when null.
        sCountry = e1.a(2, false);
        sProvince = e1.a(3, false);
        cGender = e1.a(cGender, 4, false);
        sCity = e1.a(5, false);
        iBirthday = e1.a(iBirthday, 6, false);
        iAge = e1.a(iAge, 7, false);
        sCurrLocationID = e1.a(8, false);
    }

    public void display(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        c1.a(iUin, "iUin");
        c1.a(sNick, "sNick");
        c1.a(sCountry, "sCountry");
        c1.a(sProvince, "sProvince");
        c1.a(cGender, "cGender");
        c1.a(sCity, "sCity");
        c1.a(iBirthday, "iBirthday");
        c1.a(iAge, "iAge");
        c1.a(sCurrLocationID, "sCurrLocationID");
    }

    public void displaySimple(StringBuilder stringbuilder, int i)
    {
        c c1 = new c(stringbuilder, i);
        // Every field but sCurrLocationID gets true; only the last one gets false.
        c1.a(iUin, true);
        c1.a(sNick, true);
        c1.a(sCountry, true);
        c1.a(sProvince, true);
        c1.a(cGender, true);
        c1.a(sCity, true);
        c1.a(iBirthday, true);
        c1.a(iAge, true);
        c1.a(sCurrLocationID, false);
    }

    public long iUin;
    public String sNick;
    public String sCountry;
    public String sProvince;
    public int cGender;
    public String sCity;
    public long iBirthday;
    public int iAge;
    public String sCurrLocationID;
}
