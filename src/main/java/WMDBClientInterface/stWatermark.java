package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A watermark: id, category, name, thumbnail, packages, lowest app version, mask, version and order.
 */
public final class stWatermark extends JceStruct
{
	public String id = "";
	public String categoryId = "";
	public String name = "";
	public String thumbUrl = "";
	public String packageUrl4Android = "";
	public String packageUrl4iPhone = "";
	public int miniSupportVersion = 0;
	public int mask = 0;
	public int version = 0;
	public int priority = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.id, 0);
		_os.write(this.categoryId, 1);
		_os.write(this.name, 2);
		_os.write(this.thumbUrl, 3);
		_os.write(this.packageUrl4Android, 4);
		_os.write(this.packageUrl4iPhone, 5);
		_os.write(this.miniSupportVersion, 6);
		_os.write(this.mask, 7);
		_os.write(this.version, 8);
		_os.write(this.priority, 9);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.id = _is.readString(0, false);
		this.categoryId = _is.readString(1, false);
		this.name = _is.readString(2, false);
		this.thumbUrl = _is.readString(3, false);
		this.packageUrl4Android = _is.readString(4, false);
		this.packageUrl4iPhone = _is.readString(5, false);
		this.miniSupportVersion = _is.read(this.miniSupportVersion, 6, false);
		this.mask = _is.read(this.mask, 7, false);
		this.version = _is.read(this.version, 8, false);
		this.priority = _is.read(this.priority, 9, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.id, "id");
		_ds.display(this.categoryId, "categoryId");
		_ds.display(this.name, "name");
		_ds.display(this.thumbUrl, "thumbUrl");
		_ds.display(this.packageUrl4Android, "packageUrl4Android");
		_ds.display(this.packageUrl4iPhone, "packageUrl4iPhone");
		_ds.display(this.miniSupportVersion, "miniSupportVersion");
		_ds.display(this.mask, "mask");
		_ds.display(this.version, "version");
		_ds.display(this.priority, "priority");
	}
}
