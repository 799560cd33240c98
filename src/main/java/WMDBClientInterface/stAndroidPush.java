/*
 * A push entry as a JCE struct: an int mode and three string ids under tags 0 to 3, written, read
 * and printed in that order.
 */
package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A push message: its mode and the watermark, key and scene it opens.
 */
public final class stAndroidPush extends JceStruct
{
	public int mode = 0;
	public String wmId = "";
	public String keyname = "";
	public String sceneId = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.mode, 0);
		_os.write(this.wmId, 1);
		_os.write(this.keyname, 2);
		_os.write(this.sceneId, 3);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Only mode carries a fallback value; the three strings are read by tag alone.
		this.mode = _is.read(this.mode, 0, false);
		this.wmId = _is.readString(1, false);
		this.keyname = _is.readString(2, false);
		this.sceneId = _is.readString(3, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.mode, "mode");
		_ds.display(this.wmId, "wmId");
		_ds.display(this.keyname, "keyname");
		_ds.display(this.sceneId, "sceneId");
	}
}
