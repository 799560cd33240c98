/*
 * Answer carrying a single string, picUrl, under tag 0, written, read and printed the same way.
 */
package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The picture found.
 */
public final class stGetPicUrlByKeysRsp extends JceStruct
{
	public String picUrl = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.picUrl, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Read as optional, so a missing tag does not fail the decode.
		this.picUrl = _is.readString(0, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.picUrl, "picUrl");
	}
}
