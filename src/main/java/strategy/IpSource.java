/*
 * Holds an IP string, a port and a protocol type as a JceStruct, built the same way as
 * DomainSource but with three fields. equals compares all three fields, and clone makes a shallow
 * copy. writeTo, readFrom and display pass the fields in the order ip, port, protocolType, under
 * the numbers 0, 1 and 2.
 */
package strategy;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class IpSource extends JceStruct implements Cloneable
{
	public final String className()
	{
		return "strategy.IpSource";
	}

	public final String fullClassName()
	{
		return "strategy.IpSource";
	}

	public IpSource()
	{
		this.ip = "";

		this.port = 0;

		this.protocolType = 0;

		setIp(this.ip);

		setPort(this.port);

		setProtocolType(this.protocolType);
	}

	public IpSource(String ip, int port, int protocolType)
	{
		// The fields are first set to an empty ip and zeros, then replaced by the arguments
		// through the setters.
		this.ip = "";

		this.port = 0;

		this.protocolType = 0;

		setIp(ip);

		setPort(port);

		setProtocolType(protocolType);
	}

	

	public String ip;

	public final String getIp()
	{
		return this.ip;
	}

	public final void setIp(String ip)
	{
		this.ip = ip;
	}

	public int port;

	public final int getPort()
	{
		return this.port;
	}

	public final void setPort(int port)
	{
		this.port = port;
	}

	public int protocolType;

	public final int getProtocolType()
	{
		return this.protocolType;
	}

	public final void setProtocolType(int protocolType)
	{
		this.protocolType = protocolType;
	}

	

	public final boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}

		// Any non-null argument is cast, so the caller must pass an IpSource.
		IpSource t = (IpSource) o;

		return (g.a((Object) this.ip, (Object) t.ip)) && (g.a(this.port, t.port)) && (g.a(this.protocolType, t.protocolType));
	}

	public final int hashCode()
	{
		try
		{
			throw new Exception("Need define key first!");

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Every instance returns 0, so equal instances always share a hash code.
		return 0;
	}

	public final Object clone()
	{
		Object o = null;

		try
		{
			o = super.clone();
		} catch (CloneNotSupportedException ex)
		{
			assert false;
		}

		return o;
	}

	public final void writeTo(f _os)
	{
		// These numbers must stay the same as in readFrom, because the number is what pairs a
		// written field with the field it is read back into.
		_os.c(this.ip, 0);

		_os.a(this.port, 1);

		_os.a(this.protocolType, 2);
	}

	public final void readFrom(e _is)
	{
		// The flag is true for ip and port and false for protocolType. The current field value is
		// the first argument for the two int fields.
		this.ip = _is.a(0, true);

		this.port = _is.a(this.port, 1, true);

		this.protocolType = _is.a(this.protocolType, 2, false);
	}

	public final void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		_ds.a(this.ip, "ip");
		_ds.a(this.port, "port");
		_ds.a(this.protocolType, "protocolType");
	}
}
