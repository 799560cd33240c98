/*
 * Response JCE struct for one URL result: a String, two int dimensions, an int and a byte, written
 * under tags 0 to 4 and read back from the same tags. Constructors and readFrom store each value
 * through the setters.
 */
package alvirel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stAdaptUrlRsp extends JceStruct implements Cloneable
{
	/**
	 * Starts as an empty String rather than null.
	 */
	public String dstUrl = "";
	public int ret = 0;
	public int width = 0;
	public int height = 0;
	public byte type = 0;

	public String className()
	{
		return "alvirel.stAdaptUrlRsp";
	}
	
	public String fullClassName()
	{
		return "alvirel.stAdaptUrlRsp";
	}

	public void setDstUrl(String dstUrl)
	{
		this.dstUrl = dstUrl;
	}

	public String getDstUrl()
	{
		return dstUrl;
	}

	public void setRet(int ret)
	{
		this.ret = ret;
	}

	public int getRet()
	{
		return ret;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		return width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getHeight()
	{
		return height;
	}

	public void setType(byte type)
	{
		this.type = type;
	}

	public byte getType()
	{
		return type;
	}

	/**
	 * Passes every field's initial value to its setter, so the defaults hold.
	 */
	public stAdaptUrlRsp() { 
		this.setDstUrl(dstUrl);
		this.setRet(ret);
		this.setWidth(width);
		this.setHeight(height);
		this.setType(type);
	}

	public stAdaptUrlRsp(String dstUrl, int ret, int width, int height, byte type) { 
		this.setDstUrl(dstUrl);
		this.setRet(ret);
		this.setWidth(width);
		this.setHeight(height);
		this.setType(type);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		stAdaptUrlRsp t = (stAdaptUrlRsp) o;
		// Both String fields are cast to Object, so the Object overload of g.a compares them; the
		// remaining fields go to the primitive overloads.
		return ( g.a((Object) this.dstUrl, (Object) t.dstUrl) && g.a(this.ret, t.ret) && g.a(this.width, t.width) && g.a(this.height, t.height) && g.a(this.type, t.type) );
	}

	/**
	 * Returns 0 for every instance after printing the stack trace of an exception it throws
	 * itself.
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
	 * The call used depends on the field's type: c for the String, a for the three ints, b for the
	 * byte.
	 */
	public void writeTo(f _os)
	{
		_os.c(dstUrl, 0);
		_os.a(ret, 1);
		_os.a(width, 2);
		_os.a(height, 3);
		_os.b(type, 4);
	}

	public void readFrom(e _is)
	{
		// The String is read by tag alone, with no current value passed, unlike every other field
		// here.
		this.setDstUrl( _is.a(0, true) );
		this.setRet( _is.a(this.ret, 1, true) );
		// Tags 2 to 4 pass false where tags 0 and 1 pass true.
		this.setWidth( _is.a(this.width, 2, false) );
		this.setHeight( _is.a(this.height, 3, false) );
		this.setType( _is.a(this.type, 4, false) );
	}

	public void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		_ds.a(dstUrl, "dstUrl");
		_ds.a(ret, "ret");
		_ds.a(width, "width");
		_ds.a(height, "height");
		_ds.a(type, "type");
	}

}
