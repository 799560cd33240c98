/*
 * Holds a receiver's numeric uin and a nickname. writeTo and readFrom both exchange them with the
 * f and e objects under numbers 0 and 1, uin first, and display prints both fields by name through
 * c.
 */
package lanreno;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

/**
 * 接收者信息
 */
public final class stReceiverInfo extends JceStruct implements Cloneable
{
	public String className() {
		return "lanreno.stReceiverInfo";
	}

	public String fullClassName() {
		return "lanreno.stReceiverInfo";
	}

	public stReceiverInfo() {
		this.setUin(uin);
		this.setNickname(nickname);
	}

	public stReceiverInfo(
			long uin,
			String nickname
	) {
		this.setUin(uin);
		this.setNickname(nickname);

	}

	public long getUin() {
		return uin;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Null gives false; any other argument is cast and checked with g.a on uin, then on nickname.
	 */
	public boolean equals(Object oThat) {
		if (null == oThat)
			return false;
		stReceiverInfo _in = (stReceiverInfo) oThat;
		return (
				g.a(uin, _in.uin) && g.a((Object) nickname, (Object) _in.nickname));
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
		oos.a(this.uin, 0);
		oos.c(this.nickname, 1);
	}

	/**
	 * Reads uin at 0 and nickname at 1, the order writeTo uses; the uin read is also given the
	 * current uin.
	 */
	public void readFrom(e ois) {
		this.setUin(ois.a(this.uin, 0, true));
		this.setNickname(ois.a(1, true));

	}

	public void display(java.lang.StringBuilder sb, int level) {
		c _ds = new c(sb, level);
		_ds.a(this.uin, "uin");
		_ds.a(this.nickname, "nickname");

	}
	public long uin = 0L;
	public String nickname = "";
}
