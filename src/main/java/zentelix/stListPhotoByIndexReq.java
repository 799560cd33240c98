/*
 * Request message for listing photos: it holds a stReqComm, two long values and an int, writes
 * them to a JceOutputStream in writeTo and rebuilds them from a JceInputStream in readFrom. Both
 * methods use field numbers 0 to 3 in the same order, so a change in one must be matched in the
 * other. display prints the fields under their names. For field 0, readFrom passes the stream a
 * static stReqComm that is built on the first read and then shared by every instance.
 */
package zentelix;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class stListPhotoByIndexReq extends JceStruct implements Cloneable
{


	/**
	 * Returns the same package-qualified literal as fullClassName, so renaming the class or
	 * package means editing both strings.
	 */
	public String className()
	{
		return "zentelix.stListPhotoByIndexReq";
	}


	public String fullClassName()
	{
		return "zentelix.stListPhotoByIndexReq";
	}


	/**
	 * Field initializers run before this body even though they are declared below it, so each
	 * setter stores the default the field already holds: null for reqComm and zero for the
	 * numbers.
	 */
	public stListPhotoByIndexReq()
	{
		setReqComm(this.reqComm);
		setIStart(this.iStart);
		setINum(this.iNum);
		setIWidth(this.iWidth);
	}


	public stListPhotoByIndexReq(stReqComm reqComm, long iStart, long iNum, int iWidth)
	{
		setReqComm(reqComm);
		setIStart(iStart);
		setINum(iNum);
		setIWidth(iWidth);
	}

	public stReqComm reqComm = null;
	public long iStart = 0L;
	public long iNum = 0L;
	public int iWidth = 0;


	public stReqComm getReqComm()
	{
		return this.reqComm;
	}


	public void setReqComm(stReqComm reqComm)
	{
		this.reqComm = reqComm;
	}


	public long getIStart()
	{
		return this.iStart;
	}


	public void setIStart(long iStart)
	{
		this.iStart = iStart;
	}


	public long getINum()
	{
		return this.iNum;
	}


	public void setINum(long iNum)
	{
		this.iNum = iNum;
	}


	public int getIWidth()
	{
		return this.iWidth;
	}


	public void setIWidth(int iWidth)
	{
		this.iWidth = iWidth;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		// A non-null argument is cast to this type, and the && chain stops at the first field pair
		// for which JceUtil.a gives false.
		stListPhotoByIndexReq t = (stListPhotoByIndexReq) o;
		return 
		(
			JceUtil.a(this.reqComm, t.reqComm)
		)
			&& 
		(
			JceUtil.a(this.iStart, t.iStart)
		)
			&& 
		(
			JceUtil.a(this.iNum, t.iNum)
		)
			&& 
		(
			JceUtil.a(this.iWidth, t.iWidth)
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
		// o stays null, and null is returned, only when the catch runs while assertions are
		// disabled.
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
		_os.a(this.reqComm, 0);
		_os.a(this.iStart, 1);
		_os.a(this.iNum, 2);
		_os.a(this.iWidth, 3);
	}

	static stReqComm cache_reqComm;

	@Override
	public void readFrom(JceInputStream _is)
	{
		if (cache_reqComm == null)
		{
			cache_reqComm = new stReqComm();
		}
		setReqComm((stReqComm) _is.b(cache_reqComm, 0, true));
		setIStart(_is.a(this.iStart, 1, true));
		setINum(_is.a(this.iNum, 2, true));
		setIWidth(_is.a(this.iWidth, 3, true));
	}


	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.a(this.reqComm, "reqComm");
		_ds.a(this.iStart, "iStart");
		_ds.a(this.iNum, "iNum");
		_ds.a(this.iWidth, "iWidth");
	}
}
