/*
 * Describes a splash picture and the window in which it is shown, as three strings under tags 0 to
 * 2.
 */
package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The flash (splash) screen: its picture and the time it is shown from and to.
 */
public final class stFlashScreen extends JceStruct
{
	public String furl = "";
	/**
	 * The begin and end times stay strings; this struct neither parses nor compares them, so their
	 * format is set by whoever fills them.
	 */
	public String bgtime = "";
	public String edtime = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.furl, 0);
		_os.write(this.bgtime, 1);
		_os.write(this.edtime, 2);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.furl = _is.readString(0, false);
		this.bgtime = _is.readString(1, false);
		this.edtime = _is.readString(2, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.furl, "furl");
		_ds.display(this.bgtime, "bgtime");
		_ds.display(this.edtime, "edtime");
	}
}
