/*
 * Request asking for a position's place description and its nearby places in one call, JCE-encoded
 * with tags 0 to 3 in the order the fields are declared.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Asks where a position is and what is near it: how many places, the position's accuracy and how
 * many forecast days.
 */
public final class stGetLbsCombinReq extends JceStruct
{
	/**
	 * Stays null until the caller sets it, because the request carries no position of its own.
	 */
	public stGPS stGps = null;
	public int iReqNum = 0;
	public int iAccuracy = 0;
	/**
	 * Sent as given; the code sets no range, so 0 or a negative count reaches the peer unchanged.
	 */
	public int iForecastDay = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.stGps, 0);
		_os.write(this.iReqNum, 1);
		_os.write(this.iAccuracy, 2);
		_os.write(this.iForecastDay, 3);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// A fresh stGPS is handed to the reader as the type of struct to decode into.
		this.stGps = _is.read(new stGPS(), 0, false);
		this.iReqNum = _is.read(this.iReqNum, 1, false);
		this.iAccuracy = _is.read(this.iAccuracy, 2, false);
		this.iForecastDay = _is.read(this.iForecastDay, 3, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.stGps, "stGps");
		_ds.display(this.iReqNum, "iReqNum");
		_ds.display(this.iAccuracy, "iAccuracy");
		_ds.display(this.iForecastDay, "iForecastDay");
	}
}
