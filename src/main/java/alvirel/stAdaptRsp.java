/*
 * Response JCE struct carrying one two-level map of stAdaptUrlRsp values, written and read under
 * tag 0. readFrom hands the reader a static prototype map, built once on the first read and shared
 * by all instances, and stores the decoded map through the setter.
 */
package alvirel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

import java.util.HashMap;
import java.util.Map;

public final class stAdaptRsp extends JceStruct implements Cloneable
{
	/**
	 * Same nesting as stAdaptReq's request map, but with stAdaptUrlRsp leaves.
	 */
	public Map<String, Map<String, stAdaptUrlRsp>> mapStUrlRsp = null;

	public String className()
	{
		return "alvirel.stAdaptRsp";
	}
	
	public String fullClassName()
	{
		return "alvirel.stAdaptRsp";
	}

	public void setMapStUrlRsp(Map<String, Map<String, stAdaptUrlRsp>> mapStUrlRsp)
	{
		this.mapStUrlRsp = mapStUrlRsp;
	}

	public Map<String, Map<String, stAdaptUrlRsp>> getMapStUrlRsp()
	{
		return mapStUrlRsp;
	}

	/**
	 * Passing the field's own null through the setter leaves the map unset.
	 */
	public stAdaptRsp() { 
		this.setMapStUrlRsp(mapStUrlRsp);
	}

	public stAdaptRsp(Map<String, Map<String, stAdaptUrlRsp>> mapStUrlRsp) { 
		this.setMapStUrlRsp(mapStUrlRsp);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		// The cast throws for a non-null argument of another type, so this equals only compares
		// two stAdaptRsp objects.
		stAdaptRsp t = (stAdaptRsp) o;
		return ( g.a(this.mapStUrlRsp, t.mapStUrlRsp) );
	}

	/**
	 * Always yields 0, after printing a stack trace for the exception it throws and catches.
	 */
	public int hashCode()
	{
		try
		{
			throw new Exception("Need define key first!");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}

	public Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			assert false; // impossible
		}
		return o;
	}

	public void writeTo(f _os)
	{
		_os.a(mapStUrlRsp, 0);
	}

	// Prototype value telling the reader which types to decode; created on first read
	static Map<String, Map<String, stAdaptUrlRsp>> cache_mapStUrlRsp;
	
	public void readFrom(e _is)
	{
		// The prototype is filled with one entry per level so its outer map, inner map and default
		// stAdaptUrlRsp leaf all carry a sample of their types.
		if (cache_mapStUrlRsp == null) {
			cache_mapStUrlRsp = new HashMap<String, Map<String, stAdaptUrlRsp>>();
			HashMap<String, stAdaptUrlRsp> innerMap = new HashMap<String, stAdaptUrlRsp>();
			innerMap.put("", new stAdaptUrlRsp());
			cache_mapStUrlRsp.put("", innerMap);
		}
		this.setMapStUrlRsp( (Map<String, Map<String, stAdaptUrlRsp>>) _is.a((Object) cache_mapStUrlRsp, 0, true) );
	}

	public void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		_ds.a(mapStUrlRsp, "mapStUrlRsp");
	}

}
