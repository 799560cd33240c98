/*
 * Weather request for a position, JCE-encoded with the position at tag 0 and the number of
 * forecast days at tag 1.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Asks the weather at a position, with a number of forecast days.
 */
public final class stGetWeatherReq extends JceStruct
{
	public stGPS stGps = null;
	/**
	 * Sent as given; no range is enforced, so 0 or a negative count reaches the peer unchanged.
	 */
	public int iForecastDay = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.stGps, 0);
		_os.write(this.iForecastDay, 1);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.stGps = _is.read(new stGPS(), 0, false);
		this.iForecastDay = _is.read(this.iForecastDay, 1, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.stGps, "stGps");
		_ds.display(this.iForecastDay, "iForecastDay");
	}
}
