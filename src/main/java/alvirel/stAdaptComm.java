/*
 * JCE struct holding three long values, written under tags 0, 1 and 2 by writeTo and read back
 * from the same tags by readFrom, so the two methods must keep the same tag for each field. Both
 * constructors route every value through the setters, and the public fields can also be set
 * directly.
 */
package alvirel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stAdaptComm extends JceStruct implements Cloneable
{
	public long adapt_appid = 0;
	public long platform = 0;
	public long term = 0;

	public String className()
	{
		return "alvirel.stAdaptComm";
	}
	
	public String fullClassName()
	{
		return "alvirel.stAdaptComm";
	}

	public void setAdapt_appid(long adapt_appid)
	{
		this.adapt_appid = adapt_appid;
	}

	public long getAdapt_appid()
	{
		return adapt_appid;
	}

	public void setPlatform(long platform)
	{
		this.platform = platform;
	}

	public long getPlatform()
	{
		return platform;
	}

	public void setTerm(long term)
	{
		this.term = term;
	}

	public long getTerm()
	{
		return term;
	}

	/**
	 * Each setter gets the field's own initial value, so a new instance keeps 0 in all three
	 * fields.
	 */
	public stAdaptComm() { 
		this.setAdapt_appid(adapt_appid);
		this.setPlatform(platform);
		this.setTerm(term);
	}

	public stAdaptComm(long adapt_appid, long platform, long term) { 
		this.setAdapt_appid(adapt_appid);
		this.setPlatform(platform);
		this.setTerm(term);
	}

	/**
	 * Any non-null argument that is not a stAdaptComm makes the cast throw ClassCastException
	 * instead of returning false.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		stAdaptComm t = (stAdaptComm) o;
		return ( g.a(this.adapt_appid, t.adapt_appid) && g.a(this.platform, t.platform) && g.a(this.term, t.term) );
	}

	/**
	 * Every instance hashes to 0; the exception is thrown and caught here only so its stack trace
	 * gets printed on each call.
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

	/**
	 * With assertions disabled, a CloneNotSupportedException from super.clone makes this return
	 * null.
	 */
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

	public void writeTo(f _os)
	{
		_os.a(adapt_appid, 0);
		_os.a(platform, 1);
		_os.a(term, 2);
	}

	public void readFrom(e _is)
	{
		// Each read passes the field's current value along with its tag, so this works on an
		// already filled instance as well as a fresh one.
		this.setAdapt_appid( _is.a(this.adapt_appid, 0, true) );
		this.setPlatform( _is.a(this.platform, 1, true) );
		this.setTerm( _is.a(this.term, 2, true) );
	}

	public void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		_ds.a(adapt_appid, "adapt_appid");
		_ds.a(platform, "platform");
		_ds.a(term, "term");
	}

}
