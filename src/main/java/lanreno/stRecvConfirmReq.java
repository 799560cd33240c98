/*
 * Bundles an stReqComm, an int source, a phogroup_id and a map from String keys to
 * stRecvConfirmInfo, and exchanges them with f and e as numbers 0 to 3 in that order. readFrom
 * needs sample objects to hand to e, so it builds them once into static fields shared by every
 * instance and reuses them on later calls. reqComm and the map start null, unlike phogroup_id,
 * which starts as an empty string.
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
 * 接收确认请求
 */
public final class stRecvConfirmReq extends JceStruct implements Cloneable
{
	public String className() {
		return "lanreno.stRecvConfirmReq";
	}

	public String fullClassName() {
		return "lanreno.stRecvConfirmReq";
	}

	public stRecvConfirmReq() {
		this.setReqComm(reqComm);
		this.setSource(source);
		this.setPhogroup_id(phogroup_id);
		this.setMapRecvConfirm(mapRecvConfirm);
	}

	public stRecvConfirmReq(
			stReqComm reqComm,
			int source,
			String phogroup_id,
			Map<String, stRecvConfirmInfo> mapRecvConfirm
	) {
		this.setReqComm(reqComm);
		this.setSource(source);
		this.setPhogroup_id(phogroup_id);
		this.setMapRecvConfirm(mapRecvConfirm);

	}

	public stReqComm getReqComm() {
		return reqComm;
	}

	public void setReqComm(stReqComm reqComm) {
		this.reqComm = reqComm;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getPhogroup_id() {
		return phogroup_id;
	}

	public void setPhogroup_id(String phogroup_id) {
		this.phogroup_id = phogroup_id;
	}

	public Map<String, stRecvConfirmInfo> getMapRecvConfirm() {
		return mapRecvConfirm;
	}

	public void setMapRecvConfirm(Map<String, stRecvConfirmInfo> mapRecvConfirm) {
		this.mapRecvConfirm = mapRecvConfirm;
	}

	/**
	 * Null gives false; otherwise g.a checks reqComm, source, phogroup_id and the map in turn,
	 * stopping at the first false.
	 */
	public boolean equals(Object oThat) {
		if (null == oThat)
			return false;
		stRecvConfirmReq _in = (stRecvConfirmReq) oThat;
		return (
				g.a(reqComm, _in.reqComm) && g.a(source, _in.source) && g.a((Object) phogroup_id, (Object) _in.phogroup_id) && g.a(mapRecvConfirm, _in.mapRecvConfirm));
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
	 * The order and numbers (reqComm 0, source 1, phogroup_id 2, map 3) match readFrom; the two
	 * fields that can be null are handed over as they are.
	 */
	public void writeTo(f oos) {
		oos.a(this.reqComm, 0);
		oos.a(this.source, 1);
		oos.c(this.phogroup_id, 2);
		oos.a(this.mapRecvConfirm, 3);
	}

	/**
	 * Class-wide samples that readFrom creates on its first call. They are only passed to e, and
	 * the objects e returns are what end up in the instance fields.
	 */
	static stReqComm cache_reqComm;
	static Map<String, stRecvConfirmInfo> cache_mapRecvConfirm;

	public void readFrom(e ois) {
		if (null == cache_reqComm) {
			cache_reqComm = new stReqComm();
		}
		this.setReqComm((stReqComm) ois.b(cache_reqComm, 0, true));
		this.setSource(ois.a(this.source, 1, true));
		this.setPhogroup_id(ois.a(2, true));
		// 用带一个样例元素的 map 告知解码器键值类型
		if (null == cache_mapRecvConfirm) {
			cache_mapRecvConfirm = new HashMap<String, stRecvConfirmInfo>();
			String _key = "";
			stRecvConfirmInfo _value = new stRecvConfirmInfo();
			cache_mapRecvConfirm.put(_key, _value);
		}
		// The raw Map cast is unchecked, so the String-to-stRecvConfirmInfo element types rest on
		// what ois.a builds from the sample map.
		this.setMapRecvConfirm((Map) ois.a((Object) cache_mapRecvConfirm, 3, true));

	}

	public void display(java.lang.StringBuilder sb, int level) {
		c _ds = new c(sb, level);
		_ds.a(this.reqComm, "reqComm");
		_ds.a(this.source, "source");
		_ds.a(this.phogroup_id, "phogroup_id");
		_ds.a(this.mapRecvConfirm, "mapRecvConfirm");

	}
	public stReqComm reqComm = null;//请求信息
	public int source = 0;//请求来源
	public String phogroup_id = "";//照片组ID
	public Map<String, stRecvConfirmInfo> mapRecvConfirm = null;
}
