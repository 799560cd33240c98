/*
 * Carries the server's upload strategy as a JCE struct with tags 0 to 4, written and read in the
 * same order and shown by name in display. readFrom needs a sample map to learn the key and value
 * types of moduleStrategy. That map is kept in a static cache, built on the first read and shared
 * by every instance.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * Upload strategy sent by the report server: largest package, modules switched on or off (1 crash,
 * 2 gray, 3 eup), test count, the server to upload to and the strategy to use.
 */
public final class UploadStrategyPackage extends JceStruct
{
	/**
	 * Sample map for readFrom only: its single entry (0, false) gives the decoder the Integer key
	 * and Boolean value types, not data.
	 */
	static Map<Integer, Boolean> cache_moduleStrategy;

	public int maxPackageSize = 0;
	public Map<Integer, Boolean> moduleStrategy = null;
	public int testCount = 0;
	public String uploadServer = "";
	public String uploadStrategy = "";

	public int getMaxPackageSize()
	{
		return this.maxPackageSize;
	}

	public Map<Integer, Boolean> getModuleStrategy()
	{
		return this.moduleStrategy;
	}

	public int getTestCount()
	{
		return this.testCount;
	}

	public String getUploadServer()
	{
		return this.uploadServer;
	}

	public String getUploadStrategy()
	{
		return this.uploadStrategy;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.maxPackageSize, 0);
		_os.write(this.moduleStrategy, 1);
		_os.write(this.testCount, 2);
		_os.write(this.uploadServer, 3);
		_os.write(this.uploadStrategy, 4);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.maxPackageSize = _is.read(this.maxPackageSize, 0, false);
		// Built once, on the first read of any instance, and then reused by every later read.
		if (cache_moduleStrategy == null)
		{
			cache_moduleStrategy = new HashMap<Integer, Boolean>();
			cache_moduleStrategy.put(0, false);
		}
		this.moduleStrategy = _is.read(cache_moduleStrategy, 1, false);
		this.testCount = _is.read(this.testCount, 2, false);
		this.uploadServer = _is.readString(3, false);
		this.uploadStrategy = _is.readString(4, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.maxPackageSize, "maxPackageSize");
		_ds.display(this.moduleStrategy, "moduleStrategy");
		_ds.display(this.testCount, "testCount");
		_ds.display(this.uploadServer, "uploadServer");
		_ds.display(this.uploadStrategy, "uploadStrategy");
	}
}
