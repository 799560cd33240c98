/*
 * One place found, as a JCE struct: three strings, an int kind and a nested position under tags 0
 * to 4, written, read and printed in that order.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A place: id, country, name, kind (category times 10000 plus a subkind) and position.
 */
public final class stPoiInfo extends JceStruct
{
	public String strPoiId = "";
	public String strCountry = "";
	public String strName = "";
	/**
	 * Split the kind by division: 130105 gives category 130105 / 10000 = 13 and subkind 130105 %
	 * 10000 = 105.
	 */
	public int iType = 0;
	public stGPS stGps = null;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.strPoiId, 0);
		_os.write(this.strCountry, 1);
		_os.write(this.strName, 2);
		_os.write(this.iType, 3);
		_os.write(this.stGps, 4);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.strPoiId = _is.readString(0, false);
		this.strCountry = _is.readString(1, false);
		this.strName = _is.readString(2, false);
		this.iType = _is.read(this.iType, 3, false);
		// The position is a nested stGPS, decoded through its own readFrom.
		this.stGps = _is.read(new stGPS(), 4, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.strPoiId, "strPoiId");
		_ds.display(this.strCountry, "strCountry");
		_ds.display(this.strName, "strName");
		_ds.display(this.iType, "iType");
		_ds.display(this.stGps, "stGps");
	}
}
