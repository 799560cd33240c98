/*
 * Common request header: two strings, several long and int values and a session byte array, sent
 * as nine fields numbered 0 to 8. writeTo and readFrom walk the fields in the same order with the
 * same numbers, so adding or reordering a field means changing both together. display lists the
 * fields under their names in that order too. Only the byte array needs a prototype when read; it
 * is kept in a static array that the first readFrom builds and every instance then shares.
 */
package zentelix;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class stReqComm extends JceStruct implements Cloneable
{


	public String className()
	{
		return "zentelix.stReqComm";
	}


	public String fullClassName()
	{
		return "zentelix.stReqComm";
	}


	/**
	 * Field initializers run before this body, so these nine setter calls rewrite the defaults the
	 * fields already hold.
	 */
	public stReqComm()
	{
		setSAppId(this.sAppId);
		setSUserId(this.sUserId);
		setIPostUin(this.iPostUin);
		setIVersion(this.iVersion);
		setIPlat(this.iPlat);
		setISource(this.iSource);
		setVecSession(this.vecSession);
		setILoginID(this.iLoginID);
		setIAuthType(this.iAuthType);
	}


	/**
	 * Each argument is stored as given, and the array is kept by reference, so later writes into
	 * the caller's array show up in this object.
	 */
	public stReqComm(String sAppId, String sUserId, long iPostUin, int iVersion, int iPlat, int iSource, byte[] vecSession, long iLoginID, long iAuthType)
	{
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

	public String sAppId = "";
	public String sUserId = "";
	public long iPostUin = 0L;
	public int iVersion = 0;
	public int iPlat = 0;
	public int iSource = 0;
	public byte[] vecSession = null;
	public long iLoginID = 0L;
	public long iAuthType = 0L;


	public String getSAppId()
	{
		return this.sAppId;
	}


	public void setSAppId(String sAppId)
	{
		this.sAppId = sAppId;
	}


	public String getSUserId()
	{
		return this.sUserId;
	}


	public void setSUserId(String sUserId)
	{
		this.sUserId = sUserId;
	}


	public long getIPostUin()
	{
		return this.iPostUin;
	}


	public void setIPostUin(long iPostUin)
	{
		this.iPostUin = iPostUin;
	}


	public int getIVersion()
	{
		return this.iVersion;
	}


	public void setIVersion(int iVersion)
	{
		this.iVersion = iVersion;
	}


	public int getIPlat()
	{
		return this.iPlat;
	}


	public void setIPlat(int iPlat)
	{
		this.iPlat = iPlat;
	}


	public int getISource()
	{
		return this.iSource;
	}


	public void setISource(int iSource)
	{
		this.iSource = iSource;
	}


	public byte[] getVecSession()
	{
		return this.vecSession;
	}


	public void setVecSession(byte[] vecSession)
	{
		this.vecSession = vecSession;
	}


	public long getILoginID()
	{
		return this.iLoginID;
	}


	public void setILoginID(long iLoginID)
	{
		this.iLoginID = iLoginID;
	}


	public long getIAuthType()
	{
		return this.iAuthType;
	}


	public void setIAuthType(long iAuthType)
	{
		this.iAuthType = iAuthType;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		// A non-null argument is cast to stReqComm. The strings and the byte array are passed to
		// JceUtil.a as Object and the numbers are passed directly. The first false ends the &&
		// chain.
		stReqComm t = (stReqComm) o;
		return 
		(
			JceUtil.a((Object) this.sAppId, (Object) t.sAppId)
		)
			&& 
		(
			JceUtil.a((Object) this.sUserId, (Object) t.sUserId)
		)
			&& 
		(
			JceUtil.a(this.iPostUin, t.iPostUin)
		)
			&& 
		(
			JceUtil.a(this.iVersion, t.iVersion)
		)
			&& 
		(
			JceUtil.a(this.iPlat, t.iPlat)
		)
			&& 
		(
			JceUtil.a(this.iSource, t.iSource)
		)
			&& 
		(
			JceUtil.a((Object) this.vecSession, (Object) t.vecSession)
		)
			&& 
		(
			JceUtil.a(this.iLoginID, t.iLoginID)
		)
			&& 
		(
			JceUtil.a(this.iAuthType, t.iAuthType)
		);
	}


	@Override
	public int hashCode()
	{
		try
		{
			throw new Exception("Need define key first!");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}


	@Override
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


	@Override
	public void writeTo(JceOutputStream _os)
	{
		// The two strings go through c while every other field goes through a. The field numbers
		// here must match those read in readFrom.
		_os.c(this.sAppId, 0);
		_os.c(this.sUserId, 1);
		_os.a(this.iPostUin, 2);
		_os.a(this.iVersion, 3);
		_os.a(this.iPlat, 4);
		_os.a(this.iSource, 5);
		_os.a(this.vecSession, 6);
		_os.a(this.iLoginID, 7);
		_os.a(this.iAuthType, 8);
	}

	static byte[] cache_vecSession;

	@Override
	public void readFrom(JceInputStream _is)
	{
		// The string reads take only the field number and a flag, with no current value or
		// prototype. The numeric reads below pass the field's present value instead.
		setSAppId(_is.a(0, true));
		setSUserId(_is.a(1, true));
		setIPostUin(_is.a(this.iPostUin, 2, true));
		setIVersion(_is.a(this.iVersion, 3, true));
		setIPlat(_is.a(this.iPlat, 4, true));
		setISource(_is.a(this.iSource, 5, true));
		if (cache_vecSession == null)
		{
			// One-byte array with a single zero element, handed to the stream as the prototype for
			// field 6.
			cache_vecSession = new byte[1];
			cache_vecSession[0] = 0;
		}
		setVecSession(_is.a(cache_vecSession, 6, true));
		setILoginID(_is.a(this.iLoginID, 7, true));
		setIAuthType(_is.a(this.iAuthType, 8, true));
	}


	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.a(this.sAppId, "sAppId");
		_ds.a(this.sUserId, "sUserId");
		_ds.a(this.iPostUin, "iPostUin");
		_ds.a(this.iVersion, "iVersion");
		_ds.a(this.iPlat, "iPlat");
		_ds.a(this.iSource, "iSource");
		_ds.a(this.vecSession, "vecSession");
		_ds.a(this.iLoginID, "iLoginID");
		_ds.a(this.iAuthType, "iAuthType");
	}
}
