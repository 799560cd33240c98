/*
 * Holds a nine-field header, nested in PublishReq at tag 0, made of strings, ints, longs and a
 * session byte array, and writes or reads the fields under JCE tags 0 to 8 in a fixed order.
 * readFrom fills the fields through the setters in the same tag order that writeTo uses. A static
 * one-byte array, created on the first read, is shared by all instances and passed to the tag-6
 * read. equals compares all nine fields, and display prints them by name.
 */
package milavio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class stReqComm extends JceStruct
implements Cloneable
{

    /**
     * Sets each field to its default (empty strings, zeros and a null vecSession) and runs that
     * value through its setter.
     */
    public stReqComm()
    {
        sAppId = "";
        sUserId = "";
        iPostUin = 0L;
        iVersion = 0;
        iPlat = 0;
        iSource = 0;
        vecSession = null;
        iLoginID = 0L;
        iAuthType = 0L;
        setSAppId(sAppId);
        setSUserId(sUserId);
        setIPostUin(iPostUin);
        setIVersion(iVersion);
        setIPlat(iPlat);
        setISource(iSource);
        setVecSession(vecSession);
        setILoginID(iLoginID);
        setIAuthType(iAuthType);
    }

    /**
     * Overwrites the defaults with the arguments through the setters. The session array is stored
     * as the given reference, so the caller and this object share it.
     */
    public stReqComm(String appId, String userId, long postUin, int version, int plat, int sourceValue, byte session[], 
            long loginId, long authType)
    {
        sAppId = "";
        sUserId = "";
        iPostUin = 0L;
        iVersion = 0;
        iPlat = 0;
        iSource = 0;
        vecSession = null;
        iLoginID = 0L;
        iAuthType = 0L;
        setSAppId(appId);
        setSUserId(userId);
        setIPostUin(postUin);
        setIVersion(version);
        setIPlat(plat);
        setISource(sourceValue);
        setVecSession(session);
        setILoginID(loginId);
        setIAuthType(authType);
    }

    public String className()
    {
        return "milavio.stReqComm";
    }

    /**
     * On CloneNotSupportedException the assert fails only with assertions enabled; otherwise null
     * is returned.
     */
    public Object clone()
    {
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            assert false;
        }
        return obj;
    }

    public boolean equals(Object obj)
    {
        // A null argument is unequal; otherwise the argument is cast and the nine JceUtil.a
        // results are joined with &&, stopping at the first false, with vecSession passed as an
        // Object.
        if(obj == null)
        {
            return false;
        } else
        {
            stReqComm streqcomm = (stReqComm)obj;
            return JceUtil.a((Object)sAppId, (Object)streqcomm.sAppId) && JceUtil.a((Object)sUserId, (Object)streqcomm.sUserId) && JceUtil.a(iPostUin, streqcomm.iPostUin) && JceUtil.a(iVersion, streqcomm.iVersion) && JceUtil.a(iPlat, streqcomm.iPlat) && JceUtil.a(iSource, streqcomm.iSource) && JceUtil.a((Object)vecSession, (Object)streqcomm.vecSession) && JceUtil.a(iLoginID, streqcomm.iLoginID) && JceUtil.a(iAuthType, streqcomm.iAuthType);
        }
    }

    public String fullClassName()
    {
        return "milavio.stReqComm";
    }

    public long getIAuthType()
    {
        return iAuthType;
    }

    public int getIPlat()
    {
        return iPlat;
    }

    public long getIPostUin()
    {
        return iPostUin;
    }

    public int getISource()
    {
        return iSource;
    }

    public int getIVersion()
    {
        return iVersion;
    }

    public long getILoginID()
    {
        return iLoginID;
    }

    public String getSAppId()
    {
        return sAppId;
    }

    public String getSUserId()
    {
        return sUserId;
    }

    public byte[] getVecSession()
    {
        return vecSession;
    }

    /**
     * Returns 0 for every instance after printing the stack trace of an exception it throws and
     * catches itself, which keeps equal objects hashing alike.
     */
    public int hashCode()
    {
        int i = 0;
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return i;
    }

    public void readFrom(JceInputStream inputStream)
    {
        // The string reads at tags 0 and 1 pass only the tag and true, while the numeric reads at
        // tags 2 to 5, 7 and 8 also pass the field's current value.
        setSAppId(inputStream.a(0, true));
        setSUserId(inputStream.a(1, true));
        setIPostUin(inputStream.a(iPostUin, 2, true));
        setIVersion(inputStream.a(iVersion, 3, true));
        setIPlat(inputStream.a(iPlat, 4, true));
        setISource(inputStream.a(iSource, 5, true));
        // cache_vecSession is a one-element array built on the first read by any instance and
        // reused afterwards; it is passed to the tag-6 read, and the array returned is stored in
        // vecSession.
        if(cache_vecSession == null)
        {
            cache_vecSession = (new byte[] {
                0
            });
        }
        setVecSession(inputStream.a(cache_vecSession, 6, true));
        setILoginID(inputStream.a(iLoginID, 7, true));
        setIAuthType(inputStream.a(iAuthType, 8, true));
    }

    public void setIAuthType(long l)
    {
        iAuthType = l;
    }

    public void setILoginID(long l)
    {
        iLoginID = l;
    }

    public void setIPlat(int i)
    {
        iPlat = i;
    }

    public void setIPostUin(long l)
    {
        iPostUin = l;
    }

    public void setISource(int i)
    {
        iSource = i;
    }

    public void setIVersion(int i)
    {
        iVersion = i;
    }

    public void setSAppId(String s)
    {
        sAppId = s;
    }

    public void setSUserId(String s)
    {
        sUserId = s;
    }

    /**
     * Stores the reference as given, so later changes to the caller's array show through
     * vecSession.
     */
    public void setVecSession(byte value[])
    {
        vecSession = value;
    }

    /**
     * Hands each field to a JceDisplayer over the builder and level i, labelled with its name and
     * in tag order.
     */
    public void display(StringBuilder stringbuilder, int i)
    {
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.a(sAppId, "sAppId");
        displayer.a(sUserId, "sUserId");
        displayer.a(iPostUin, "iPostUin");
        displayer.a(iVersion, "iVersion");
        displayer.a(iPlat, "iPlat");
        displayer.a(iSource, "iSource");
        displayer.a(vecSession, "vecSession");
        displayer.a(iLoginID, "iLoginID");
        displayer.a(iAuthType, "iAuthType");
    }

    public void writeTo(JceOutputStream outputStream)
    {
        // Writes the fields in tag order 0 to 8, strings through c and the rest through a.
        // Renumbering a tag here without the same change in readFrom would misplace that field
        // when it is read back.
        outputStream.c(sAppId, 0);
        outputStream.c(sUserId, 1);
        outputStream.a(iPostUin, 2);
        outputStream.a(iVersion, 3);
        outputStream.a(iPlat, 4);
        outputStream.a(iSource, 5);
        outputStream.a(vecSession, 6);
        outputStream.a(iLoginID, 7);
        outputStream.a(iAuthType, 8);
    }

    public String sAppId;
    public String sUserId;
    /**
     * Held as a long, like iLoginID and iAuthType, and 0 by default.
     */
    public long iPostUin;
    public int iVersion;
    public int iPlat;
    public int iSource;
    /**
     * Null by default; readFrom replaces it with the array read at tag 6.
     */
    public byte vecSession[];
    public long iLoginID;
    public long iAuthType;
    /**
     * Static and shared by all instances; assigned only inside readFrom.
     */
    static byte cache_vecSession[];
}
