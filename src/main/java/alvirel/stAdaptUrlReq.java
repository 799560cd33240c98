/*
 * JCE struct holding a width and a height as long values, written under tags 0 and 1 and read back
 * from the same tags.
 */
package alvirel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class stAdaptUrlReq extends JceStruct implements Cloneable
{
	public long width = 0;
	public long height = 0;

	public String className()
	{
		return "alvirel.stAdaptUrlReq";
	}
	
	public String fullClassName()
	{
		return "alvirel.stAdaptUrlReq";
	}

	public void setWidth(long width)
	{
		this.width = width;
	}

	public long getWidth()
	{
		return width;
	}

	public void setHeight(long height)
	{
		this.height = height;
	}

	public long getHeight()
	{
		return height;
	}

	/**
	 * Keeps both dimensions at their initial value of 0.
	 */
	public stAdaptUrlReq() { 
		this.setWidth(width);
		this.setHeight(height);
	}

	public stAdaptUrlReq(long width, long height) { 
		this.setWidth(width);
		this.setHeight(height);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		// A non-null argument that is not a stAdaptUrlReq makes this cast throw
		// ClassCastException.
		stAdaptUrlReq t = (stAdaptUrlReq) o;
		return ( g.a(this.width, t.width) && g.a(this.height, t.height) );
	}

	/**
	 * Every instance hashes to 0, with a stack trace printed on each call.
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

	public void writeTo(f _os)
	{
		_os.a(width, 0);
		_os.a(height, 1);
	}

	public void readFrom(e _is)
	{
		// Width passes true and height passes false as the last argument, the one place where the
		// two fields are read differently.
		this.setWidth( _is.a(this.width, 0, true) );
		this.setHeight( _is.a(this.height, 1, false) );
	}

	public void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		_ds.a(width, "width");
		_ds.a(height, "height");
	}

}
