/*
 * Describes where a position lies as three strings under tags 0 to 2, encoded, decoded and printed
 * in that order.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Where a position is: country, province and display name.
 */
public final class stPosition extends JceStruct
{
	public String strCountry = "";
	public String strProvince = "";
	public String strDisplayName = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.strCountry, 0);
		_os.write(this.strProvince, 1);
		_os.write(this.strDisplayName, 2);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Each string is optional on the wire, so a peer that leaves out a tag does not fail the
		// decode.
		this.strCountry = _is.readString(0, false);
		this.strProvince = _is.readString(1, false);
		this.strDisplayName = _is.readString(2, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.strCountry, "strCountry");
		_ds.display(this.strProvince, "strProvince");
		_ds.display(this.strDisplayName, "strDisplayName");
	}
}
