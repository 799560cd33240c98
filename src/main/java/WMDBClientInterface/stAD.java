/*
 * One advertisement entry as a JCE struct: twelve fields under tags 0 to 11, mixing ints, a
 * boolean and strings, written, read and printed in the same order. Instances share nothing, so
 * each decoded entry is independent of the others.
 */
package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * An advertisement: application and position, mode, switches, cover, texts, its watermark and package.
 */
public final class stAD extends JceStruct
{
	public int appid = 0;
	public int positionId = 0;
	public int mode = 0;
	/**
	 * Tag 3 is the only boolean in the struct; readFrom falls back to its current value, false on
	 * a new object, when the tag is absent.
	 */
	public boolean isUpdated = false;
	/**
	 * An int switch rather than a boolean; this struct gives its values no meaning, so their
	 * handling is left to the caller.
	 */
	public int onOff = 0;
	public String coverUrl = "";
	public String title = "";
	public String content = "";
	public String wmId = "";
	public String wmPackageUrl = "";
	public String packageUrl = "";
	/**
	 * Carried as a plain int at tag 11; this struct compares it with nothing.
	 */
	public int packageVersion = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.appid, 0);
		_os.write(this.positionId, 1);
		_os.write(this.mode, 2);
		_os.write(this.isUpdated, 3);
		_os.write(this.onOff, 4);
		_os.write(this.coverUrl, 5);
		_os.write(this.title, 6);
		_os.write(this.content, 7);
		_os.write(this.wmId, 8);
		_os.write(this.wmPackageUrl, 9);
		_os.write(this.packageUrl, 10);
		_os.write(this.packageVersion, 11);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Each int read passes the field's current value, so a reused object keeps its old values
		// for any tags the input lacks.
		this.appid = _is.read(this.appid, 0, false);
		this.positionId = _is.read(this.positionId, 1, false);
		this.mode = _is.read(this.mode, 2, false);
		this.isUpdated = _is.read(this.isUpdated, 3, false);
		this.onOff = _is.read(this.onOff, 4, false);
		this.coverUrl = _is.readString(5, false);
		this.title = _is.readString(6, false);
		this.content = _is.readString(7, false);
		this.wmId = _is.readString(8, false);
		this.wmPackageUrl = _is.readString(9, false);
		this.packageUrl = _is.readString(10, false);
		this.packageVersion = _is.read(this.packageVersion, 11, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.appid, "appid");
		_ds.display(this.positionId, "positionId");
		_ds.display(this.mode, "mode");
		_ds.display(this.isUpdated, "isUpdated");
		_ds.display(this.onOff, "onOff");
		_ds.display(this.coverUrl, "coverUrl");
		_ds.display(this.title, "title");
		_ds.display(this.content, "content");
		_ds.display(this.wmId, "wmId");
		_ds.display(this.wmPackageUrl, "wmPackageUrl");
		_ds.display(this.packageUrl, "packageUrl");
		_ds.display(this.packageVersion, "packageVersion");
	}
}
