/*
 * Keyword search request for places around a position, JCE-encoded under tags 0 to 5 in the order
 * the fields are declared.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Searches places near a position by keyword: within a distance, one page of a number of places.
 */
public final class stGetPoiInfoReq extends JceStruct
{
	public stGPS stGps = null;
	public String strKeyWord = "";
	public int iDistance = 0;
	/**
	 * iPage picks the page and iNum its size; both go out as plain ints with no check here, so
	 * zero or negative values reach the peer unchanged.
	 */
	public int iPage = 0;
	public int iNum = 0;
	/**
	 * Also an int here, but at tag 5 rather than tag 2 as in stGetLbsCombinReq.
	 */
	public int iAccuracy = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.stGps, 0);
		_os.write(this.strKeyWord, 1);
		_os.write(this.iDistance, 2);
		_os.write(this.iPage, 3);
		_os.write(this.iNum, 4);
		_os.write(this.iAccuracy, 5);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.stGps = _is.read(new stGPS(), 0, false);
		this.strKeyWord = _is.readString(1, false);
		this.iDistance = _is.read(this.iDistance, 2, false);
		this.iPage = _is.read(this.iPage, 3, false);
		this.iNum = _is.read(this.iNum, 4, false);
		this.iAccuracy = _is.read(this.iAccuracy, 5, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.stGps, "stGps");
		_ds.display(this.strKeyWord, "strKeyWord");
		_ds.display(this.iDistance, "iDistance");
		_ds.display(this.iPage, "iPage");
		_ds.display(this.iNum, "iNum");
		_ds.display(this.iAccuracy, "iAccuracy");
	}
}
