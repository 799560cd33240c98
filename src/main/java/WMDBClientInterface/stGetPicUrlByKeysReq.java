/*
 * Request carrying one string-to-string map under tag 0.
 */
package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the picture of a watermark for its keys' values.
 */
public final class stGetPicUrlByKeysReq extends JceStruct
{
	/**
	 * Sample map holding a single String-to-String entry, built on the first readFrom and shared
	 * by all instances; it only tells the reader that keys and values decode as String.
	 */
	static Map<String, String> cache_keys;

	public Map<String, String> keys = null;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.keys, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		if (cache_keys == null)
		{
			cache_keys = new HashMap<String, String>();
			cache_keys.put("", "");
		}
		this.keys = _is.read(cache_keys, 0, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.keys, "keys");
	}
}
