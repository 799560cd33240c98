/*
 * Request JCE struct combining a stReqComm, a stAdaptComm and a two-level map of stAdaptUrlReq
 * values, written under tags 0, 1 and 2. readFrom decodes each tag by passing the reader a
 * prototype from a static cache field, which is built on the first read and reused by every later
 * read in any instance. Decoded values are stored through the setters, and all three fields stay
 * null until set or read.
 */
package alvirel;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

import java.util.HashMap;
import java.util.Map;

public final class stAdaptReq extends JceStruct implements Cloneable
{
	public stReqComm reqComm = null;
	public stAdaptComm adaptComm = null;
	/**
	 * Both map levels are keyed by String; cache_mapStUrlReq mirrors this nesting exactly, so
	 * changing the type here means changing that prototype too.
	 */
	public Map<String, Map<String, stAdaptUrlReq>> mapStUrlReq = null;

	public String className()
	{
		return "alvirel.stAdaptReq";
	}
	
	public String fullClassName()
	{
		return "alvirel.stAdaptReq";
	}

	public void setReqComm(stReqComm reqComm)
	{
		this.reqComm = reqComm;
	}

	public stReqComm getReqComm()
	{
		return reqComm;
	}

	public void setAdaptComm(stAdaptComm adaptComm)
	{
		this.adaptComm = adaptComm;
	}

	public stAdaptComm getAdaptComm()
	{
		return adaptComm;
	}

	public void setMapStUrlReq(Map<String, Map<String, stAdaptUrlReq>> mapStUrlReq)
	{
		this.mapStUrlReq = mapStUrlReq;
	}

	public Map<String, Map<String, stAdaptUrlReq>> getMapStUrlReq()
	{
		return mapStUrlReq;
	}

	/**
	 * All three setters get null here, so a fresh request has no nested structs and no map.
	 */
	public stAdaptReq() { 
		this.setReqComm(reqComm);
		this.setAdaptComm(adaptComm);
		this.setMapStUrlReq(mapStUrlReq);
	}

	public stAdaptReq(stReqComm reqComm, stAdaptComm adaptComm, Map<String, Map<String, stAdaptUrlReq>> mapStUrlReq) { 
		this.setReqComm(reqComm);
		this.setAdaptComm(adaptComm);
		this.setMapStUrlReq(mapStUrlReq);
	}

	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		// A non-null argument of another type makes this cast throw rather than return false; null
		// fields are passed on to g.a as they are.
		stAdaptReq t = (stAdaptReq) o;
		return ( g.a(this.reqComm, t.reqComm) && g.a(this.adaptComm, t.adaptComm) && g.a(this.mapStUrlReq, t.mapStUrlReq) );
	}

	/**
	 * Returns 0 for every request after printing the stack trace of an exception it raises itself.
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
		// Nested structs and the map go out in tag order 0, 1, 2, matching the order readFrom asks
		// for them.
		_os.a(reqComm, 0);
		_os.a(adaptComm, 1);
		_os.a(mapStUrlReq, 2);
	}

	// Prototype values telling the reader which types to decode; created on first read
	static stReqComm cache_reqComm;
	
	static stAdaptComm cache_adaptComm;
	
	static Map<String, Map<String, stAdaptUrlReq>> cache_mapStUrlReq;
	
	/**
	 * Reads run in tag order 0, 1, 2, and each prototype is created just before its own tag is
	 * read, so a first call builds all three caches in that order.
	 */
	public void readFrom(e _is)
	{
		if (cache_reqComm == null) {
			cache_reqComm = new stReqComm();
		}
		this.setReqComm( (stReqComm) _is.b(cache_reqComm, 0, true) );
		if (cache_adaptComm == null) {
			cache_adaptComm = new stAdaptComm();
		}
		this.setAdaptComm( (stAdaptComm) _is.b(cache_adaptComm, 1, true) );
		if (cache_mapStUrlReq == null) {
			// One entry at each level, ending in a default stAdaptUrlReq, gives the reader a
			// sample of the key and value types all the way down to the leaf struct.
			cache_mapStUrlReq = new HashMap<String, Map<String, stAdaptUrlReq>>();
			HashMap<String, stAdaptUrlReq> innerMap = new HashMap<String, stAdaptUrlReq>();
			innerMap.put("", new stAdaptUrlReq());
			cache_mapStUrlReq.put("", innerMap);
		}
		this.setMapStUrlReq( (Map<String, Map<String, stAdaptUrlReq>>) _is.a((Object) cache_mapStUrlReq, 2, true) );
	}

	/**
	 * Fields are shown in the same order as their tags, each labelled with its field name.
	 */
	public void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		_ds.a(reqComm, "reqComm");
		_ds.a(adaptComm, "adaptComm");
		_ds.a(mapStUrlReq, "mapStUrlReq");
	}

}
