/*
 * Common request header written as a JCE struct: two Strings, several long and int values and a
 * byte array, under tags 0 to 8 in declaration order. readFrom reads the same tags in the same
 * order, passing the current value for the numeric fields and a shared one-byte prototype for the
 * array. Every value passes through a setter, both in the constructors and in readFrom. Equality
 * compares all nine fields.
 */
package alvirel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stReqComm extends JceStruct implements Cloneable
{
	public String sAppId = "";
	public String sUserId = "";
	public long iPostUin = 0;
	public int iVersion = 0;
	public int iPlat = 0;
	public int iSource = 0;
	/**
	 * The only field that starts null; both Strings start empty.
	 */
	public byte[] vecSession = null;
	public long iLoginID = 0;
	public long iAuthType = 0;

	public String className()
	{
		return "alvirel.stReqComm";
	}
	
	public String fullClassName()
	{
		return "alvirel.stReqComm";
	}

	public void setSAppId(String sAppId)
	{
		this.sAppId = sAppId;
	}

	public String getSAppId()
	{
		return sAppId;
	}

	public void setSUserId(String sUserId)
	{
		this.sUserId = sUserId;
	}

	public String getSUserId()
	{
		return sUserId;
	}

	public void setIPostUin(long iPostUin)
	{
		this.iPostUin = iPostUin;
	}

	public long getIPostUin()
	{
		return iPostUin;
	}

	public void setIVersion(int iVersion)
	{
		this.iVersion = iVersion;
	}

	public int getIVersion()
	{
		return iVersion;
	}

	public void setIPlat(int iPlat)
	{
		this.iPlat = iPlat;
	}

	public int getIPlat()
	{
		return iPlat;
	}

	public void setISource(int iSource)
	{
		this.iSource = iSource;
	}

	public int getISource()
	{
		return iSource;
	}

	public void setVecSession(byte[] vecSession)
	{
		this.vecSession = vecSession;
	}

	public byte[] getVecSession()
	{
		return vecSession;
	}

	public void setILoginID(long iLoginID)
	{
		this.iLoginID = iLoginID;
	}

	public long getILoginID()
	{
		return iLoginID;
	}

	public void setIAuthType(long iAuthType)
	{
		this.iAuthType = iAuthType;
	}

	public long getIAuthType()
	{
		return iAuthType;
	}

	/**
	 * Each setter receives the field's initial value, so a fresh header holds two empty Strings,
	 * zeros and a null vecSession.
	 */
	public stReqComm() { 
		this.setSAppId(sAppId);
		this.setSUserId(sUserId);
		this.setIPostUin(iPostUin);
		this.setIVersion(iVersion);
		this.setIPlat(iPlat);
		this.setISource(iSource);
		this.setVecSession(vecSession);
		this.setILoginID(iLoginID);
		this.setIAuthType(iAuthType);
	}

	/**
	 * The array is stored as given, so the caller and this header refer to the same array.
	 */
	public stReqComm(String sAppId, String sUserId, long iPostUin, int iVersion, int iPlat, int iSource, byte[] vecSession, long iLoginID, long iAuthType) { 
		this.setSAppId(sAppId);
		this.setSUserId(sUserId);
		this.setIPostUin(iPostUin);
		this.setIVersion(iVersion);
		this.setIPlat(iPlat);
		this.setISource(iSource);
		this.setVecSession(vecSession);
		this.setILoginID(iLoginID);
		this.setIAuthType(iAuthType);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		// A non-null argument of another type makes this cast throw; the byte array is cast to
		// Object and passed to g.a like the Strings.
		stReqComm t = (stReqComm) o;
		return ( g.a((Object) this.sAppId, (Object) t.sAppId) && g.a((Object) this.sUserId, (Object) t.sUserId) && g.a(this.iPostUin, t.iPostUin) && g.a(this.iVersion, t.iVersion) && g.a(this.iPlat, t.iPlat) && g.a(this.iSource, t.iSource) && g.a((Object) this.vecSession, (Object) t.vecSession) && g.a(this.iLoginID, t.iLoginID) && g.a(this.iAuthType, t.iAuthType) );
	}

	/**
	 * Always 0 for any header, after printing a stack trace from an exception raised and caught
	 * here.
	 */
	public int hashCode()
	{
		try
		{
			throw new Exception("Need define key first!");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}

	public Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			assert false; // impossible
		}
		return o;
	}

	/**
	 * Fields go out in tag order 0 to 8; the Strings use c while the numbers and the byte array
	 * use a.
	 */
	public void writeTo(f _os)
	{
		_os.c(sAppId, 0);
		_os.c(sUserId, 1);
		_os.a(iPostUin, 2);
		_os.a(iVersion, 3);
		_os.a(iPlat, 4);
		_os.a(iSource, 5);
		_os.a(vecSession, 6);
		_os.a(iLoginID, 7);
		_os.a(iAuthType, 8);
	}

	/**
	 * Prototype for the array read at tag 6, created on the first read and then shared by every
	 * stReqComm.
	 */
	static byte[] cache_vecSession;
	
	/**
	 * Every tag from 0 to 8 passes true, and the fields are read in the same order writeTo emits
	 * them.
	 */
	public void readFrom(e _is)
	{
		// Both Strings are read by tag alone, with no current value supplied.
		this.setSAppId( _is.a(0, true) );
		this.setSUserId( _is.a(1, true) );
		this.setIPostUin( _is.a(this.iPostUin, 2, true) );
		this.setIVersion( _is.a(this.iVersion, 3, true) );
		this.setIPlat( _is.a(this.iPlat, 4, true) );
		this.setISource( _is.a(this.iSource, 5, true) );
		// The cache is filled just before tag 6 is read, so a first call builds it midway through
		// the read rather than up front.
		if (stReqComm.cache_vecSession == null) {
			stReqComm.cache_vecSession = new byte[] {0};
		}
		this.setVecSession( _is.a(stReqComm.cache_vecSession, 6, true) );
		this.setILoginID( _is.a(this.iLoginID, 7, true) );
		this.setIAuthType( _is.a(this.iAuthType, 8, true) );
	}

	/**
	 * Labels follow field names and tag order, so the output lists the header in the same order as
	 * the serialized form.
	 */
	public void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		_ds.a(sAppId, "sAppId");
		_ds.a(sUserId, "sUserId");
		_ds.a(iPostUin, "iPostUin");
		_ds.a(iVersion, "iVersion");
		_ds.a(iPlat, "iPlat");
		_ds.a(iSource, "iSource");
		_ds.a(vecSession, "vecSession");
		_ds.a(iLoginID, "iLoginID");
		_ds.a(iAuthType, "iAuthType");
	}

}
