/*
 * Serializes a request as a JCE struct: writeTo emits the fields under tags 0 to 12 in declaration
 * order, readFrom reads the same tags back, and display prints them by name. Every tag is read as
 * optional, so input that lacks a field still decodes.
 */
package common;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Request to the report server: the product and platform that send it, the command and its payload
 * with the zip and encryption types applied to it.
 */
public final class RequestPackage extends JceStruct
{
	public String hardware_os = "";
	public int platformId = 0;
	public String productId = "";
	public String productVersion = "";
	public String sdkId = "";
	public String sdkVersion = "";
	public String qua = "";
	public String productIdentity = "";
	public String reserved = "";
	public int cmd = 0;
	/**
	 * Only carried: nothing here compresses or encrypts sBuffer, so the sender must already have
	 * done so to match these values.
	 */
	public byte encryType = 0;
	public byte zipType = 0;
	public byte[] sBuffer = null;

	public void setHardware_os(String hardware_os)
	{
		this.hardware_os = hardware_os;
	}

	public void setPlatformId(int platformId)
	{
		this.platformId = platformId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public void setProductVersion(String productVersion)
	{
		this.productVersion = productVersion;
	}

	public void setSdkId(String sdkId)
	{
		this.sdkId = sdkId;
	}

	public void setSdkVersion(String sdkVersion)
	{
		this.sdkVersion = sdkVersion;
	}

	public void setQua(String qua)
	{
		this.qua = qua;
	}

	public void setProductIdentity(String productIdentity)
	{
		this.productIdentity = productIdentity;
	}

	public void setReserved(String reserved)
	{
		this.reserved = reserved;
	}

	public void setCmd(int cmd)
	{
		this.cmd = cmd;
	}

	public void setEncryType(byte encryType)
	{
		this.encryType = encryType;
	}

	public void setZipType(byte zipType)
	{
		this.zipType = zipType;
	}

	public void setSBuffer(byte[] sBuffer)
	{
		this.sBuffer = sBuffer;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// The tag numbers are the wire contract: changing or reusing one breaks exchange with the
		// peer, and readFrom must keep the same numbers.
		_os.write(this.hardware_os, 0);
		_os.write(this.platformId, 1);
		_os.write(this.productId, 2);
		_os.write(this.productVersion, 3);
		_os.write(this.sdkId, 4);
		_os.write(this.sdkVersion, 5);
		_os.write(this.qua, 6);
		_os.write(this.productIdentity, 7);
		_os.write(this.reserved, 8);
		_os.write(this.cmd, 9);
		_os.write(this.encryType, 10);
		_os.write(this.zipType, 11);
		_os.write(this.sBuffer, 12);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.hardware_os = _is.readString(0, false);
		// For numbers, the current field value is the default the reader returns when the tag is
		// absent; readString returns null instead, so a missing string no longer holds its ""
		// default.
		this.platformId = _is.read(this.platformId, 1, false);
		this.productId = _is.readString(2, false);
		this.productVersion = _is.readString(3, false);
		this.sdkId = _is.readString(4, false);
		this.sdkVersion = _is.readString(5, false);
		this.qua = _is.readString(6, false);
		this.productIdentity = _is.readString(7, false);
		this.reserved = _is.readString(8, false);
		this.cmd = _is.read(this.cmd, 9, false);
		this.encryType = _is.read(this.encryType, 10, false);
		this.zipType = _is.read(this.zipType, 11, false);
		// A new empty array serves as the type sample for the byte[] reader.
		this.sBuffer = _is.read(new byte[0], 12, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.hardware_os, "hardware_os");
		_ds.display(this.platformId, "platformId");
		_ds.display(this.productId, "productId");
		_ds.display(this.productVersion, "productVersion");
		_ds.display(this.sdkId, "sdkId");
		_ds.display(this.sdkVersion, "sdkVersion");
		_ds.display(this.qua, "qua");
		_ds.display(this.productIdentity, "productIdentity");
		_ds.display(this.reserved, "reserved");
		_ds.display(this.cmd, "cmd");
		_ds.display(this.encryType, "encryType");
		_ds.display(this.zipType, "zipType");
		_ds.display(this.sBuffer, "sBuffer");
	}
}
