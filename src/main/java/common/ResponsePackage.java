/*
 * Decodes a server answer from a JCE struct with tags 0 to 6 and can write it back in the same
 * layout. The getters only return fields, so the caller must undo the zipType and encryType
 * transforms on sBuffer. The tags differ from RequestPackage (cmd is 1 here, 9 there), so the two
 * layouts cannot be swapped.
 */
package common;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer of the report server: the result, the command answered and its payload with the zip and
 * encryption types applied to it, the server time and the gateway address it saw.
 */
public final class ResponsePackage extends JceStruct
{
	public int result = 0;
	public int cmd = 0;
	public byte[] sBuffer = null;
	public byte zipType = 0;
	public byte encryType = 0;
	public long serverTime = 0;
	public String srcGatewayIp = "";

	public int getResult()
	{
		return this.result;
	}

	public int getCmd()
	{
		return this.cmd;
	}

	public byte[] getSBuffer()
	{
		return this.sBuffer;
	}

	public byte getZipType()
	{
		return this.zipType;
	}

	public byte getEncryType()
	{
		return this.encryType;
	}

	public long getServerTime()
	{
		return this.serverTime;
	}

	public String getSrcGatewayIp()
	{
		return this.srcGatewayIp;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.result, 0);
		_os.write(this.cmd, 1);
		_os.write(this.sBuffer, 2);
		_os.write(this.zipType, 3);
		_os.write(this.encryType, 4);
		_os.write(this.serverTime, 5);
		_os.write(this.srcGatewayIp, 6);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Missing numeric tags keep their current values, while a missing tag 6 leaves
		// srcGatewayIp null rather than "".
		this.result = _is.read(this.result, 0, false);
		this.cmd = _is.read(this.cmd, 1, false);
		this.sBuffer = _is.read(new byte[0], 2, false);
		this.zipType = _is.read(this.zipType, 3, false);
		this.encryType = _is.read(this.encryType, 4, false);
		this.serverTime = _is.read(this.serverTime, 5, false);
		this.srcGatewayIp = _is.readString(6, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.result, "result");
		_ds.display(this.cmd, "cmd");
		_ds.display(this.sBuffer, "sBuffer");
		_ds.display(this.zipType, "zipType");
		_ds.display(this.encryType, "encryType");
		_ds.display(this.serverTime, "serverTime");
		_ds.display(this.srcGatewayIp, "srcGatewayIp");
	}
}
