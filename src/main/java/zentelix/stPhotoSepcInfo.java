/*
 * Describes one size of a photo as a JCE struct with tags 0 to 3, written and read in the same
 * order. equals compares all four fields through JceUtil, so two instances with the same url and
 * sizes are equal, while hashCode gives the same value for every instance.
 */
package zentelix;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * One size of an UPP photo: its url, byte size, width and height.
 */
public final class stPhotoSepcInfo extends JceStruct
{
	public String url = "";
	public long iPhotoSize = 0;
	public long iPhotoWidth = 0;
	public long iPhotoHeight = 0;

	@Override
	public boolean equals(Object o)
	{
		// A null argument is never equal.
		if (o == null)
		{
			return false;
		}
		stPhotoSepcInfo t = (stPhotoSepcInfo)o;
		return JceUtil.equals(this.url, t.url) && JceUtil.equals(this.iPhotoSize, t.iPhotoSize)
				&& JceUtil.equals(this.iPhotoWidth, t.iPhotoWidth) && JceUtil.equals(this.iPhotoHeight, t.iPhotoHeight);
	}

	/**
	 * Every call prints a stack trace and returns 0.
	 */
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
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.url, 0);
		_os.write(this.iPhotoSize, 1);
		_os.write(this.iPhotoWidth, 2);
		_os.write(this.iPhotoHeight, 3);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Every tag is read as optional, in the order writeTo writes them: url, byte size, width,
		// height.
		this.url = _is.readString(0, false);
		this.iPhotoSize = _is.read(this.iPhotoSize, 1, false);
		this.iPhotoWidth = _is.read(this.iPhotoWidth, 2, false);
		this.iPhotoHeight = _is.read(this.iPhotoHeight, 3, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.url, "url");
		_ds.display(this.iPhotoSize, "iPhotoSize");
		_ds.display(this.iPhotoWidth, "iPhotoWidth");
		_ds.display(this.iPhotoHeight, "iPhotoHeight");
	}
}
