/*
 * Album-creation request as a JCE struct: an stReqComm plus name, description, privacy, class,
 * handset, style, question, password and bitmap fields. writeTo and readFrom encode and decode the
 * 11 fields under tags 0 to 10, and every tag is read as required, so both sides must agree on
 * each field's tag. Fields are public and can also be reached through setters, which both
 * constructors call.
 */
package fenvonia;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class stAddAlbumReq extends JceStruct implements Cloneable {

	/**
	 * Field initializers run before this body, so each setter call only reassigns the default the
	 * field already holds: reqComm stays null and the strings stay empty.
	 */
	public stAddAlbumReq() {
		this.setReqComm(reqComm);
		this.setName(name);
		this.setDesc(desc);
		this.setPriv(priv);
		this.setPypriv(pypriv);
		this.setClassid(classid);
		this.setHandset(handset);
		this.setStyle(style);
		this.setQuestion(question);
		this.setPassword(password);
		this.setBitmap(bitmap);
	}

	public stAddAlbumReq(stReqComm reqComm, String name, String desc, int priv,
			int pypriv, long classid, int handset, long style, String question,
			String password, String bitmap) {
		this.setReqComm(reqComm);
		this.setName(name);
		this.setDesc(desc);
		this.setPriv(priv);
		this.setPypriv(pypriv);
		this.setClassid(classid);
		this.setHandset(handset);
		this.setStyle(style);
		this.setQuestion(question);
		this.setPassword(password);
		this.setBitmap(bitmap);
	}

	public String className() {
		return "fenvonia.stAddAlbumReq";
	}

	public String fullClassName() {
		return "fenvonia.stAddAlbumReq";
	}

	public stReqComm getReqComm() {
		return reqComm;
	}

	public void setReqComm(stReqComm reqComm) {
		this.reqComm = reqComm;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getPriv() {
		return priv;
	}

	public void setPriv(int priv) {
		this.priv = priv;
	}

	public int getPypriv() {
		return pypriv;
	}

	public void setPypriv(int pypriv) {
		this.pypriv = pypriv;
	}

	public long getClassid() {
		return classid;
	}

	public void setClassid(long classid) {
		this.classid = classid;
	}

	public int getHandset() {
		return handset;
	}

	public void setHandset(int handset) {
		this.handset = handset;
	}

	public long getStyle() {
		return style;
	}

	public void setStyle(long style) {
		this.style = style;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBitmap() {
		return bitmap;
	}

	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// The cast is unchecked, so an argument of another type throws ClassCastException; a null
		// argument returns false.
		stAddAlbumReq t = (stAddAlbumReq) o;
		return (JceUtil.equals(this.reqComm, t.reqComm))
				&& (JceUtil.equals(this.name, t.name))
				&& (JceUtil.equals(this.desc, t.desc))
				&& (JceUtil.equals(this.priv, t.priv))
				&& (JceUtil.equals(this.pypriv, t.pypriv))
				&& (JceUtil.equals(this.classid, t.classid))
				&& (JceUtil.equals(this.handset, t.handset))
				&& (JceUtil.equals(this.style, t.style))
				&& (JceUtil.equals(this.question, t.question))
				&& (JceUtil.equals(this.password, t.password))
				&& (JceUtil.equals(this.bitmap, t.bitmap));
	}

	/**
	 * Always returns 0; each call creates, catches and prints an exception's stack trace.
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

	/**
	 * Each tag number identifies its field in the encoding and must equal the tag readFrom uses
	 * for that field.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(reqComm, 0);
		_os.write(name, 1);
		_os.write(desc, 2);
		_os.write(priv, 3);
		_os.write(pypriv, 4);
		_os.write(classid, 5);
		_os.write(handset, 6);
		_os.write(style, 7);
		_os.write(question, 8);
		_os.write(password, 9);
		_os.write(bitmap, 10);
	}

	public void readFrom(JceInputStream _is) {
		// cache_reqComm is created once and passed to read as the template for the nested struct
		// at tag 0.
		if (null == cache_reqComm) {
			cache_reqComm = new stReqComm();
		}
		this.setReqComm((stReqComm) _is.read(cache_reqComm, 0, true));
		this.setName(_is.readString(1, true));
		this.setDesc(_is.readString(2, true));
		// Passing this.priv (an int) or, below, this.classid (a long) picks the read overload
		// matching each field's type.
		this.setPriv(_is.read(this.priv, 3, true));
		this.setPypriv(_is.read(this.pypriv, 4, true));
		this.setClassid(_is.read(this.classid, 5, true));
		this.setHandset(_is.read(this.handset, 6, true));
		this.setStyle(_is.read(this.style, 7, true));
		this.setQuestion(_is.readString(8, true));
		this.setPassword(_is.readString(9, true));
		this.setBitmap(_is.readString(10, true));
	}

	/**
	 * Appends each field with its name to _os at indent _level, in tag order.
	 */
	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(reqComm, "reqComm");
		_ds.display(name, "name");
		_ds.display(desc, "desc");
		_ds.display(priv, "priv");
		_ds.display(pypriv, "pypriv");
		_ds.display(classid, "classid");
		_ds.display(handset, "handset");
		_ds.display(style, "style");
		_ds.display(question, "question");
		_ds.display(password, "password");
		_ds.display(bitmap, "bitmap");
	}

	public stReqComm reqComm = null;
	public String name = "";
	public String desc = "";
	public int priv = 0;
	public int pypriv = 0;
	public long classid = 0;
	public int handset = 0;
	public long style = 0;
	public String question = "";
	public String password = "";
	public String bitmap = "";

	/**
	 * Static, so one instance is shared by every stAddAlbumReq in the process.
	 */
	static stReqComm cache_reqComm;

}
