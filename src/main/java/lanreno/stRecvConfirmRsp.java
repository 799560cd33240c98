/*
 * Carries a map of stRecvConfirmRes entries keyed by String, plus one more stRecvConfirmRes held
 * apart in wechatConfirmRes, exchanged with f and e as numbers 0 and 1. readFrom gives e a sample
 * map and a sample struct, each built once into a static field shared across instances, and stores
 * the objects e returns. Both fields start null.
 */
package lanreno;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收确认返回
 */
public final class stRecvConfirmRsp extends JceStruct implements Cloneable
{
	public String className() {
		return "lanreno.stRecvConfirmRsp";
	}

	public String fullClassName() {
		return "lanreno.stRecvConfirmRsp";
	}

	/**
	 * Both fields stay null, since their initializers give null and the setters pass it straight
	 * back.
	 */
	public stRecvConfirmRsp() {
		this.setMapConfirmRes(mapConfirmRes);
		this.setWechatConfirmRes(wechatConfirmRes);
	}

	public stRecvConfirmRsp(
			Map<String, stRecvConfirmRes> mapConfirmRes,
			stRecvConfirmRes wechatConfirmRes
	) {
		this.setMapConfirmRes(mapConfirmRes);
		this.setWechatConfirmRes(wechatConfirmRes);

	}

	public Map<String, stRecvConfirmRes> getMapConfirmRes() {
		return mapConfirmRes;
	}

	public void setMapConfirmRes(Map<String, stRecvConfirmRes> mapConfirmRes) {
		this.mapConfirmRes = mapConfirmRes;
	}

	public stRecvConfirmRes getWechatConfirmRes() {
		return wechatConfirmRes;
	}

	public void setWechatConfirmRes(stRecvConfirmRes wechatConfirmRes) {
		this.wechatConfirmRes = wechatConfirmRes;
	}

	public boolean equals(Object oThat) {
		if (null == oThat)
			return false;
		stRecvConfirmRsp _in = (stRecvConfirmRsp) oThat;
		return (
				g.a(mapConfirmRes, _in.mapConfirmRes) && g.a(wechatConfirmRes, _in.wechatConfirmRes));
	}

	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public Object clone() {
		Object oo = null;
		try {
			oo = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false;
		}
		return oo;
	}

	/**
	 * The map goes out as 0 and wechatConfirmRes as 1, the same order readFrom reads them in.
	 */
	public void writeTo(f oos) {
		oos.a(this.mapConfirmRes, 0);
		oos.a(this.wechatConfirmRes, 1);
	}

	static Map<String, stRecvConfirmRes> cache_mapConfirmRes;
	static stRecvConfirmRes cache_wechatConfirmRes;

	public void readFrom(e ois) {
		// 用带一个样例元素的 map 告知解码器键值类型
		if (null == cache_mapConfirmRes) {
			cache_mapConfirmRes = new HashMap<String, stRecvConfirmRes>();
			String _key = "";
			stRecvConfirmRes _value = new stRecvConfirmRes();
			cache_mapConfirmRes.put(_key, _value);
		}
		// The unchecked raw Map cast leaves the key and value types to whatever ois.a builds from
		// the sample map.
		this.setMapConfirmRes((Map) ois.a((Object) cache_mapConfirmRes, 0, true));
		// Created on the first read and reused after that; the cast result of ois.b, not this
		// sample, becomes wechatConfirmRes.
		if (null == cache_wechatConfirmRes) {
			cache_wechatConfirmRes = new stRecvConfirmRes();
		}
		this.setWechatConfirmRes((stRecvConfirmRes) ois.b(cache_wechatConfirmRes, 1, true));

	}

	public void display(java.lang.StringBuilder sb, int level) {
		c _ds = new c(sb, level);
		_ds.a(this.mapConfirmRes, "mapConfirmRes");
		_ds.a(this.wechatConfirmRes, "wechatConfirmRes");

	}
	public Map<String, stRecvConfirmRes> mapConfirmRes = null;
	public stRecvConfirmRes wechatConfirmRes = null;
}
