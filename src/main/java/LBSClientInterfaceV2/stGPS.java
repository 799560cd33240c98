/*
 * Holds one position as a JCE struct, with longitude, latitude, altitude and kind under tags 0 to
 * 3; writeTo, readFrom and display all follow that order.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A position: longitude, latitude, altitude and the kind of coordinates (GPSTYPE).
 */
public final class stGPS extends JceStruct
{
	public double fLon = 0;
	public double fLat = 0;
	/**
	 * Altitude is a whole number, unlike the double coordinates.
	 */
	public int iAlt = 0;
	/**
	 * Holds a GPSTYPE.value(), such as 1 for GPS_MARS, as a plain int, so any number the peer
	 * sends is kept as it is.
	 */
	public int eType = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.fLon, 0);
		_os.write(this.fLat, 1);
		_os.write(this.iAlt, 2);
		_os.write(this.eType, 3);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.fLon = _is.read(this.fLon, 0, false);
		this.fLat = _is.read(this.fLat, 1, false);
		this.iAlt = _is.read(this.iAlt, 2, false);
		this.eType = _is.read(this.eType, 3, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.fLon, "fLon");
		_ds.display(this.fLat, "fLat");
		_ds.display(this.iAlt, "iAlt");
		_ds.display(this.eType, "eType");
	}
}
