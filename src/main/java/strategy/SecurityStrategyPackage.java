/*
 * Holds the server's security strategy for later uploads as a JCE struct: writeTo and readFrom use
 * tags 0 to 2 in the same order, and display prints the three fields by name.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Security strategy sent by the report server: the encryption algorithm and key and the zip
 * algorithm of later uploads.
 */
public final class SecurityStrategyPackage extends JceStruct
{
	public int encryAlgorithm = 0;
	public String encryKey = "";
	public int zipAlgorithm = 0;

	public int getEncryAlgorithm()
	{
		return this.encryAlgorithm;
	}

	public String getEncryKey()
	{
		return this.encryKey;
	}

	public int getZipAlgorithm()
	{
		return this.zipAlgorithm;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.encryAlgorithm, 0);
		_os.write(this.encryKey, 1);
		_os.write(this.zipAlgorithm, 2);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Tags must match writeTo's (0 algorithm, 1 key, 2 zip); the false flag reads each one as
		// optional.
		this.encryAlgorithm = _is.read(this.encryAlgorithm, 0, false);
		this.encryKey = _is.readString(1, false);
		this.zipAlgorithm = _is.read(this.zipAlgorithm, 2, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.encryAlgorithm, "encryAlgorithm");
		_ds.display(this.encryKey, "encryKey");
		_ds.display(this.zipAlgorithm, "zipAlgorithm");
	}
}
