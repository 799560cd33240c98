/*
 * Wraps one stWeather under tag 0, so the weather answer has its own JCE struct; all three methods
 * simply pass the nested struct through.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The weather at a position.
 */
public final class stGetWeatherRsp extends JceStruct
{
	public stWeather stWeather = null;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.stWeather, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// The new stWeather tells the reader which struct type to decode, and its own readFrom
		// then fills the maps.
		this.stWeather = _is.read(new stWeather(), 0, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.stWeather, "stWeather");
	}
}
