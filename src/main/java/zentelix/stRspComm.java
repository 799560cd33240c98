/*
 * Result header: an int code and a string message, written under field numbers 0 and 1 by writeTo,
 * read back under the same numbers by readFrom, and printed by display.
 */
package zentelix;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class stRspComm extends JceStruct implements Cloneable
{


	public String className()
	{
		return "zentelix.stRspComm";
	}


	public String fullClassName()
	{
		return "zentelix.stRspComm";
	}


	/**
	 * The initializers have already set iRet and sMsg, so these calls store the same values again.
	 */
	public stRspComm()
	{
		setIRet(this.iRet);
		setSMsg(this.sMsg);
	}


	public stRspComm(int iRet, String sMsg)
	{
		setIRet(iRet);
		setSMsg(sMsg);
	}

	public int iRet = 0;
	public String sMsg = "";


	public int getIRet()
	{
		return this.iRet;
	}


	public void setIRet(int iRet)
	{
		this.iRet = iRet;
	}


	public String getSMsg()
	{
		return this.sMsg;
	}


	public void setSMsg(String sMsg)
	{
		this.sMsg = sMsg;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		// A non-null argument is cast to stRspComm, and both fields must match through JceUtil.a.
		stRspComm t = (stRspComm) o;
		return 
		(
			JceUtil.a(this.iRet, t.iRet)
		)
			&& 
		(
			JceUtil.a((Object) this.sMsg, (Object) t.sMsg)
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
		// null comes back only if the catch runs while assertions are off.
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
		_os.a(this.iRet, 0);
		_os.c(this.sMsg, 1);
	}


	@Override
	public void readFrom(JceInputStream _is)
	{
		// No prototype object is needed here because both fields are a number and a string; the
		// number read is given the current iRet.
		setIRet(_is.a(this.iRet, 0, true));
		setSMsg(_is.a(1, true));
	}


	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.a(this.iRet, "iRet");
		_ds.a(this.sMsg, "sMsg");
	}
}
