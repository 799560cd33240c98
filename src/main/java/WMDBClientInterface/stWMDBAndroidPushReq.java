package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Asks for a push message newer than a version, for a place.
 */
public final class stWMDBAndroidPushReq extends JceStruct
{
	public int pushVersion = 0;
	public String province = "";
	public String city = "";
	public String country = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.pushVersion, 0);
		_os.write(this.province, 1);
		_os.write(this.city, 2);
		_os.write(this.country, 3);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.pushVersion = _is.read(this.pushVersion, 0, false);
		this.province = _is.readString(1, false);
		this.city = _is.readString(2, false);
		this.country = _is.readString(3, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.pushVersion, "pushVersion");
		_ds.display(this.province, "province");
		_ds.display(this.city, "city");
		_ds.display(this.country, "country");
	}
}
