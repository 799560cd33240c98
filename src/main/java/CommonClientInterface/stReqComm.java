/*
 * Carries the client-description fields of a request as a JCE struct. writeTo encodes the seven
 * fields under tags 0 to 6, and readFrom decodes them back by the same tags. display prints them
 * by name for logging. stReqHeader nests it at its own tag 0.
 */
package CommonClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * What every request tells about the client: application, platform, versions, device and user.
 */
public final class stReqComm extends JceStruct
{
	public int iAppId = 0;
	public int iPlat = 0;
	public String sAppVersion = "";
	public String sOSVersion = "";
	public String sDeviceName = "";
	public String sDeviceID = "";
	public String sUid = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// Tags must stay in step with readFrom and with the peer's definition; renumbering one
		// breaks decoding on the other side.
		_os.write(this.iAppId, 0);
		_os.write(this.iPlat, 1);
		_os.write(this.sAppVersion, 2);
		_os.write(this.sOSVersion, 3);
		_os.write(this.sDeviceName, 4);
		_os.write(this.sDeviceID, 5);
		_os.write(this.sUid, 6);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Every field is optional (false), and the current value is handed in as the fallback
		// returned when the tag is absent.
		this.iAppId = _is.read(this.iAppId, 0, false);
		this.iPlat = _is.read(this.iPlat, 1, false);
		this.sAppVersion = _is.readString(2, false);
		this.sOSVersion = _is.readString(3, false);
		this.sDeviceName = _is.readString(4, false);
		this.sDeviceID = _is.readString(5, false);
		this.sUid = _is.readString(6, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.iAppId, "iAppId");
		_ds.display(this.iPlat, "iPlat");
		_ds.display(this.sAppVersion, "sAppVersion");
		_ds.display(this.sOSVersion, "sOSVersion");
		_ds.display(this.sDeviceName, "sDeviceName");
		_ds.display(this.sDeviceID, "sDeviceID");
		_ds.display(this.sUid, "sUid");
	}
}
