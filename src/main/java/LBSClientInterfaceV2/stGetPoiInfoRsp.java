/*
 * Carries the list of places found as one JCE list under tag 0.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * Places found.
 */
public final class stGetPoiInfoRsp extends JceStruct
{
	/**
	 * Sample list shared by all instances; its single element tells the reader to decode each
	 * entry as stPoiInfo.
	 */
	static ArrayList<stPoiInfo> cache_vPoiList;

	public ArrayList<stPoiInfo> vPoiList = null;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.vPoiList, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Built on the first decode and reused afterwards, because the element type cannot be
		// recovered from the generic list at run time.
		if (cache_vPoiList == null)
		{
			cache_vPoiList = new ArrayList<stPoiInfo>();
			cache_vPoiList.add(new stPoiInfo());
		}
		this.vPoiList = _is.read(cache_vPoiList, 0, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.vPoiList, "vPoiList");
	}
}
