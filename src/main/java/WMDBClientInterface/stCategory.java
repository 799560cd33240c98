/*
 * A watermark category as a JCE struct, with an id, a name, an int priority and two icon URLs
 * under tags 0 to 4.
 */
package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A watermark category: id, name, order and icons.
 */
public final class stCategory extends JceStruct
{
	public String id = "";
	public String name = "";
	/**
	 * The only number in the struct; ordering categories by it is left to callers, since nothing
	 * here sorts them.
	 */
	public int priority = 0;
	/**
	 * Two icons follow: iconUrl at tag 3 and iconSelectedUrl at tag 4, and that tag order must
	 * match the peer's.
	 */
	public String iconUrl = "";
	public String iconSelectedUrl = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.id, 0);
		_os.write(this.name, 1);
		_os.write(this.priority, 2);
		_os.write(this.iconUrl, 3);
		_os.write(this.iconSelectedUrl, 4);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.id = _is.readString(0, false);
		this.name = _is.readString(1, false);
		this.priority = _is.read(this.priority, 2, false);
		this.iconUrl = _is.readString(3, false);
		this.iconSelectedUrl = _is.readString(4, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.id, "id");
		_ds.display(this.name, "name");
		_ds.display(this.priority, "priority");
		_ds.display(this.iconUrl, "iconUrl");
		_ds.display(this.iconSelectedUrl, "iconSelectedUrl");
	}
}
