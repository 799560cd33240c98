/*
 * Two string-to-string maps, numData at tag 0 and strData at tag 1, encoded and decoded as one JCE
 * struct; the number values also travel as strings.
 */
package DCClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * One usage report: its number and text values by name.
 */
public final class stDataPackage extends JceStruct
{
	static Map<String, String> cache_numData;
	static Map<String, String> cache_strData;

	public Map<String, String> numData = null;
	public Map<String, String> strData = null;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.numData, 0);
		_os.write(this.strData, 1);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Each static sample map holds a single empty-string entry so the stream knows the key and
		// value types. It is created on the first decode and reused by every later one.
		if (cache_numData == null)
		{
			cache_numData = new HashMap<String, String>();
			cache_numData.put("", "");
		}
		this.numData = _is.read(cache_numData, 0, false);
		if (cache_strData == null)
		{
			cache_strData = new HashMap<String, String>();
			cache_strData.put("", "");
		}
		this.strData = _is.read(cache_strData, 1, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.numData, "numData");
		_ds.display(this.strData, "strData");
	}
}
