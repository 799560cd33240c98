/*
 * Combined answer: the place description at tag 0 and the list of nearby places at tag 1, each a
 * nested JCE struct decoded through its own readFrom.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Where a position is, and the places near it.
 */
public final class stGetLbsCombinRsp extends JceStruct
{
	public stPosition stPosition = null;
	public stGetPoiInfoRsp stPoiInfo = null;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.stPosition, 0);
		_os.write(this.stPoiInfo, 1);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Fresh instances give the reader the concrete type of each nested struct.
		this.stPosition = _is.read(new stPosition(), 0, false);
		this.stPoiInfo = _is.read(new stGetPoiInfoRsp(), 1, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.stPosition, "stPosition");
		_ds.display(this.stPoiInfo, "stPoiInfo");
	}
}
