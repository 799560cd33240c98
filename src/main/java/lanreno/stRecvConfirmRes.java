/*
 * Holds one result as an album_id string, an int ret and a msg string, and exchanges them with the
 * f and e objects as numbers 0, 1 and 2, in that order both ways. stRecvConfirmRsp uses it both
 * for its map values and for its separate wechatConfirmRes field.
 */
package lanreno;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

/**
 * 接收确认结果
 */
public final class stRecvConfirmRes extends JceStruct implements Cloneable
{
	public String className() {
		return "lanreno.stRecvConfirmRes";
	}

	public String fullClassName() {
		return "lanreno.stRecvConfirmRes";
	}

	/**
	 * Leaves album_id and msg empty and ret at 0 by passing the field initializer values back
	 * through the setters.
	 */
	public stRecvConfirmRes() {
		this.setAlbum_id(album_id);
		this.setRet(ret);
		this.setMsg(msg);
	}

	public stRecvConfirmRes(
			String album_id,
			int ret,
			String msg
	) {
		this.setAlbum_id(album_id);
		this.setRet(ret);
		this.setMsg(msg);

	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Null gives false; otherwise g.a must hold for album_id, ret and msg, checked in that order.
	 */
	public boolean equals(Object oThat) {
		if (null == oThat)
			return false;
		stRecvConfirmRes _in = (stRecvConfirmRes) oThat;
		return (
				g.a((Object) album_id, (Object) _in.album_id) && g.a(ret, _in.ret) && g.a((Object) msg, (Object) _in.msg));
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

	public void writeTo(f oos) {
		oos.c(this.album_id, 0);
		oos.a(this.ret, 1);
		oos.c(this.msg, 2);
	}

	/**
	 * Mirrors the 0, 1, 2 order of writeTo; only the ret read also gets the field's current value,
	 * which is 0 on a new instance.
	 */
	public void readFrom(e ois) {
		this.setAlbum_id(ois.a(0, true));
		this.setRet(ois.a(this.ret, 1, true));
		this.setMsg(ois.a(2, true));

	}

	public void display(java.lang.StringBuilder sb, int level) {
		c _ds = new c(sb, level);
		_ds.a(this.album_id, "album_id");
		_ds.a(this.ret, "ret");
		_ds.a(this.msg, "msg");

	}

	public String album_id = "";//相册id
	public int ret = 0;//返回值
	public String msg = "";//错误的消息
}
