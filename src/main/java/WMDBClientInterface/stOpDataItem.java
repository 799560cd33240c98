/*
 * One operation entry as a JCE struct: watermark and scene ids, an int mask, and begin and end
 * times under tags 0 to 4.
 */
package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * An operation entry: a watermark and scene shown between two times, with a mask.
 */
public final class stOpDataItem extends JceStruct
{
	public String wmId = "";
	public String sceneId = "";
	/**
	 * An int at tag 2; the struct gives its bits no meaning, so any test on them belongs to the
	 * caller.
	 */
	public int mask = 0;
	/**
	 * The times stay strings, as in stFlashScreen, and no parsing or ordering check happens here.
	 */
	public String bgtime = "";
	public String edtime = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.wmId, 0);
		_os.write(this.sceneId, 1);
		_os.write(this.mask, 2);
		_os.write(this.bgtime, 3);
		_os.write(this.edtime, 4);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.wmId = _is.readString(0, false);
		this.sceneId = _is.readString(1, false);
		this.mask = _is.read(this.mask, 2, false);
		this.bgtime = _is.readString(3, false);
		this.edtime = _is.readString(4, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.wmId, "wmId");
		_ds.display(this.sceneId, "sceneId");
		_ds.display(this.mask, "mask");
		_ds.display(this.bgtime, "bgtime");
		_ds.display(this.edtime, "edtime");
	}
}
