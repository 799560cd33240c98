package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Resource of a watermark: its XML, version and whether that is encrypted.
 */
public final class stWMResource extends JceStruct
{
	public String wmId = "";
	public boolean isEncrypted = false;
	public int version = 0;
	public String xmlResUrl = "";

	public int getVersion()
	{
		return this.version;
	}

	public String getXmlResUrl()
	{
		return this.xmlResUrl;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.wmId, 0);
		_os.write(this.isEncrypted, 1);
		_os.write(this.version, 2);
		_os.write(this.xmlResUrl, 3);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.wmId = _is.readString(0, false);
		this.isEncrypted = _is.read(this.isEncrypted, 1, false);
		this.version = _is.read(this.version, 2, false);
		this.xmlResUrl = _is.readString(3, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.wmId, "wmId");
		_ds.display(this.isEncrypted, "isEncrypted");
		_ds.display(this.version, "version");
		_ds.display(this.xmlResUrl, "xmlResUrl");
	}
}
