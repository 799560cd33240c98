package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Asks for all watermark data newer than the versions held; flashId carries the screen dpi.
 */
public final class stWMDBCombinReq extends JceStruct
{
	public stVersions versions = null;
	public int flashId = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.versions, 0);
		_os.write(this.flashId, 1);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.versions = _is.read(new stVersions(), 0, false);
		this.flashId = _is.read(this.flashId, 1, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.versions, "versions");
		_ds.display(this.flashId, "flashId");
	}
}
