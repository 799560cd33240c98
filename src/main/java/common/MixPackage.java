/*
 * Encodes and decodes a JCE struct with one field under tag 0: a map from command number to
 * encoded payload bytes.
 */
package common;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * Several answers in one: each command's encoded payload by command number.
 */
public final class MixPackage extends JceStruct
{
	static Map<Integer, byte[]> cache_mixMap;

	public Map<Integer, byte[]> mixMap = null;

	public Map<Integer, byte[]> getMixMap()
	{
		return this.mixMap;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.mixMap, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Built once and then shared by all instances; its single entry only shows the reader an
		// Integer key and a byte[] value.
		if (cache_mixMap == null)
		{
			cache_mixMap = new HashMap<Integer, byte[]>();
			cache_mixMap.put(0, new byte[0]);
		}
		this.mixMap = _is.read(cache_mixMap, 0, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.mixMap, "mixMap");
	}
}
