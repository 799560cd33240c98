/*
 * Carries one weather alarm as eleven fields encoded at tags 0 to 10 in declaration order;
 * readFrom decodes the same tags and display prints each field by name. Kind and level each appear
 * twice, as strings at tags 2 and 3 and as ints at tags 9 and 10, and nothing here keeps the two
 * forms in step.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A weather alarm: the issuing station, the signal's kind and level (as text and as numbers), when it was issued
 * and lifted, its text and position.
 */
public final class AlarmInfo extends JceStruct
{
	public long stationId = 0;
	public String stationName = "";
	public String signalType = "";
	public String signalLevel = "";
	/**
	 * Both times are plain ints, which this class neither converts nor compares.
	 */
	public int issueTime = 0;
	public int relieveTime = 0;
	public String issueContent = "";
	/**
	 * Position travels as 32-bit floats, which keep about seven significant decimal digits, so a
	 * three-digit longitude holds roughly four decimal places.
	 */
	public float lon = 0;
	public float lat = 0;
	public int signalTypeInt = 0;
	public int signalLevelInt = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.stationId, 0);
		_os.write(this.stationName, 1);
		_os.write(this.signalType, 2);
		_os.write(this.signalLevel, 3);
		_os.write(this.issueTime, 4);
		_os.write(this.relieveTime, 5);
		_os.write(this.issueContent, 6);
		_os.write(this.lon, 7);
		_os.write(this.lat, 8);
		_os.write(this.signalTypeInt, 9);
		_os.write(this.signalLevelInt, 10);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Every read is optional, so an alarm missing later tags, such as the int forms at 9 and
		// 10, still decodes with those fields at their current values.
		this.stationId = _is.read(this.stationId, 0, false);
		this.stationName = _is.readString(1, false);
		this.signalType = _is.readString(2, false);
		this.signalLevel = _is.readString(3, false);
		this.issueTime = _is.read(this.issueTime, 4, false);
		this.relieveTime = _is.read(this.relieveTime, 5, false);
		this.issueContent = _is.readString(6, false);
		this.lon = _is.read(this.lon, 7, false);
		this.lat = _is.read(this.lat, 8, false);
		this.signalTypeInt = _is.read(this.signalTypeInt, 9, false);
		this.signalLevelInt = _is.read(this.signalLevelInt, 10, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.stationId, "stationId");
		_ds.display(this.stationName, "stationName");
		_ds.display(this.signalType, "signalType");
		_ds.display(this.signalLevel, "signalLevel");
		_ds.display(this.issueTime, "issueTime");
		_ds.display(this.relieveTime, "relieveTime");
		_ds.display(this.issueContent, "issueContent");
		_ds.display(this.lon, "lon");
		_ds.display(this.lat, "lat");
		_ds.display(this.signalTypeInt, "signalTypeInt");
		_ds.display(this.signalLevelInt, "signalLevelInt");
	}
}
