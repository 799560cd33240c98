/*
 * Three-field JCE struct holding an int result code ret, a message msg and an id, encoded by
 * writeTo under tags 0, 1 and 2. readFrom reads all three as required, under the same tags that
 * writeTo uses.
 */
package fenvonia;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class stAddAlbumRsp extends JceStruct implements Cloneable {

	public stAddAlbumRsp() {
		this.setRet(ret);
		this.setMsg(msg);
		this.setId(id);
	}

	public stAddAlbumRsp(int ret, String msg, String id) {
		this.setRet(ret);
		this.setMsg(msg);
		this.setId(id);
	}

	public String className() {
		return "fenvonia.stAddAlbumRsp";
	}

	public String fullClassName() {
		return "fenvonia.stAddAlbumRsp";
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// Unchecked cast: an argument of another type throws ClassCastException, while null
		// returns false.
		stAddAlbumRsp t = (stAddAlbumRsp) o;
		return (JceUtil.equals(this.ret, t.ret)) && (JceUtil.equals(this.msg, t.msg))
				&& (JceUtil.equals(this.id, t.id));
	}

	/**
	 * Always returns 0, after printing the stack trace of a newly caught exception.
	 */
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * If super.clone throws, the result is null, or AssertionError when assertions are enabled.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false; // impossible
		}
		return o;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(ret, 0);
		_os.write(msg, 1);
		_os.write(id, 2);
	}

	/**
	 * this.ret as the first argument selects the int overload of read for tag 0.
	 */
	public void readFrom(JceInputStream _is) {
		this.setRet(_is.read(this.ret, 0, true));
		this.setMsg(_is.readString(1, true));
		this.setId(_is.readString(2, true));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(ret, "ret");
		_ds.display(msg, "msg");
		_ds.display(id, "id");
	}

	public int ret = 0;
	public String msg = "";
	public String id = "";

}
