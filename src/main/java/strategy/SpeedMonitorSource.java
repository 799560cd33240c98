/*
 * Groups three lists into one JceStruct: IpSource entries, domain strings and DomainSource
 * entries. writeTo passes the lists under the numbers 0, 1 and 2, skipping the third list when it
 * is null. readFrom sets each field to the cast result of _is.a for the same number, passing a
 * static one-element list of the matching element type. clone is shallow, so a clone shares the
 * same three list objects with the original.
 */
package strategy;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

import java.util.ArrayList;

public final class SpeedMonitorSource extends JceStruct implements Cloneable
{
	public final String className()
	{
		return "strategy.SpeedMonitorSource";
	}

	public final String fullClassName()
	{
		return "strategy.SpeedMonitorSource";
	}

	public SpeedMonitorSource()
	{
		// All three lists start null and stay null until a setter or readFrom replaces them.
		this.ipList = null;

		this.domainList = null;

		this.domainList2 = null;

		setIpList(this.ipList);

		setDomainList(this.domainList);

		setDomainList2(this.domainList2);
	}

	public SpeedMonitorSource(ArrayList<IpSource> ipList, ArrayList<String> domainList, ArrayList<DomainSource> domainList2)
	{
		this.ipList = null;

		this.domainList = null;

		this.domainList2 = null;

		setIpList(ipList);

		setDomainList(domainList);

		setDomainList2(domainList2);
	}

	

	public ArrayList<IpSource> ipList;

	public final ArrayList<IpSource> getIpList()
	{
		return this.ipList;
	}

	public final void setIpList(ArrayList<IpSource> ipList)
	{
		this.ipList = ipList;
	}

	public ArrayList<String> domainList;

	public final ArrayList<String> getDomainList()
	{
		return this.domainList;
	}

	public final void setDomainList(ArrayList<String> domainList)
	{
		this.domainList = domainList;
	}

	public ArrayList<DomainSource> domainList2;

	public final ArrayList<DomainSource> getDomainList2()
	{
		return this.domainList2;
	}

	public final void setDomainList2(ArrayList<DomainSource> domainList2)
	{
		this.domainList2 = domainList2;
	}

	

	public final boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}

		// Any non-null argument is cast, so the caller must pass a SpeedMonitorSource.
		SpeedMonitorSource t = (SpeedMonitorSource) o;

		return (g.a((Object) this.ipList, (Object) t.ipList)) && (g.a((Object) this.domainList, (Object) t.domainList))
				&& (g.a((Object) this.domainList2, (Object) t.domainList2));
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

		return 0;
	}

	public final Object clone()
	{
		Object o = null;

		try
		{
			// The copy holds the same list objects, so changing a list through the clone also
			// changes it in the original.
			o = super.clone();
		} catch (CloneNotSupportedException ex)
		{
			assert false;
		}

		return o;
	}

	public final void writeTo(f _os)
	{
		_os.a(this.ipList, 0);

		_os.a(this.domainList, 1);

		// Only domainList2 is checked here. ipList and domainList are passed even when they are
		// null.
		if (null != this.domainList2)
		{
			_os.a(this.domainList2, 2);
		}
	}

	/**
	 * These static lists are shared by every instance. Each is built on the first readFrom call
	 * and then reused, so its single element is created only once.
	 */
	static ArrayList<IpSource> cache_ipList;

	static ArrayList<String> cache_domainList;

	static ArrayList<DomainSource> cache_domainList2;

	public final void readFrom(e _is)
	{
		if (null == cache_ipList)
		{
			cache_ipList = new ArrayList<IpSource>();

			// The template list holds one default IpSource, and it is passed only as the first
			// argument of the call below.
			IpSource ipTemplate = new IpSource();

			cache_ipList.add(ipTemplate);
		}

		setIpList((ArrayList<IpSource>) (_is.a((Object) cache_ipList, 0, true)));

		if (null == cache_domainList)
		{
			cache_domainList = new ArrayList<String>();

			// The element type for domainList is String, so its template element is a plain
			// string.
			String domainTemplate = "";

			cache_domainList.add(domainTemplate);
		}

		setDomainList((ArrayList<String>) (_is.a((Object) cache_domainList, 1, true)));

		if (null == cache_domainList2)
		{
			cache_domainList2 = new ArrayList<DomainSource>();

			DomainSource domainSourceTemplate = new DomainSource();

			cache_domainList2.add(domainSourceTemplate);
		}

		// Number 2 uses false while 0 and 1 use true, the same split as writeTo, which skips only
		// domainList2 when it is null.
		setDomainList2((ArrayList<DomainSource>) (_is.a((Object) cache_domainList2, 2, false)));
	}

	public final void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		// The fields go to _ds in the same order as in writeTo, each labelled with its field name.
		_ds.a(this.ipList, "ipList");
		_ds.a(this.domainList, "domainList");
		_ds.a(this.domainList2, "domainList2");
	}
}
