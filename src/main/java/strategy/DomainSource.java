/*
 * Holds a domain string and an integer protocol type as a JceStruct. Constructors and setters fill
 * the two public fields, and equals compares both. writeTo, readFrom and display pass the fields
 * to the objects they are given, in the order domain then protocolType, under the numbers 0 and 1.
 */
package strategy;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

public final class DomainSource extends JceStruct implements Cloneable
{
	public final String className()
	{
		return "strategy.DomainSource";
	}

	public final String fullClassName()
	{
		return "strategy.DomainSource";
	}

	/**
	 * The setters only assign, so a new instance has an empty domain and protocolType 0.
	 */
	public DomainSource()
	{
		this.domain = "";

		this.protocolType = 0;

		setDomain(this.domain);

		setProtocolType(this.protocolType);
	}

	public DomainSource(String domain, int protocolType)
	{
		this.domain = "";

		this.protocolType = 0;

		setDomain(domain);

		setProtocolType(protocolType);
	}

	

	public String domain;

	public final String getDomain()
	{
		return this.domain;
	}

	public final void setDomain(String domain)
	{
		this.domain = domain;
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

		// Any non-null argument is cast, so the caller must pass a DomainSource.
		DomainSource t = (DomainSource) o;

		return (g.a((Object) this.domain, (Object) t.domain)) && (g.a(this.protocolType, t.protocolType));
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
			// Object.clone makes a shallow copy, and the class is Cloneable, so the catch is not
			// reached.
			o = super.clone();
		} catch (CloneNotSupportedException ex)
		{
			assert false;
		}

		return o;
	}

	public final void writeTo(f _os)
	{
		// The numbers 0 and 1 match those used in readFrom, which pairs each field across the two
		// methods. Renumbering only one side would mismatch the fields.
		_os.c(this.domain, 0);

		_os.a(this.protocolType, 1);
	}

	public final void readFrom(e _is)
	{
		this.domain = _is.a(0, true);

		this.protocolType = _is.a(this.protocolType, 1, false);
	}

	public final void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		_ds.a(this.domain, "domain");
		_ds.a(this.protocolType, "protocolType");
	}
}
