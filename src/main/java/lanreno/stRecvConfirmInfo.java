/*
 * Pairs an int confirm_res with a phogroup_id string. writeTo and readFrom both handle confirm_res
 * as number 0 and phogroup_id as 1, and display lists them by name. Instances also serve as the
 * map values in stRecvConfirmReq.
 */
package lanreno;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

/**
 * 接收者的照片接收结果
 */
public final class stRecvConfirmInfo extends JceStruct implements Cloneable
{
	public String className() {
		return "lanreno.stRecvConfirmInfo";
	}

	public String fullClassName() {
		return "lanreno.stRecvConfirmInfo";
	}

	/**
	 * Starts with confirm_res 0 and an empty phogroup_id, the values the field initializers set
	 * before the setters reapply them.
	 */
	public stRecvConfirmInfo() {
		this.setConfirm_res(confirm_res);
		this.setPhogroup_id(phogroup_id);
	}

	public stRecvConfirmInfo(
			int confirm_res,
			String phogroup_id
	) {
		this.setConfirm_res(confirm_res);
		this.setPhogroup_id(phogroup_id);

	}

	public int getConfirm_res() {
		return confirm_res;
	}

	public void setConfirm_res(int confirm_res) {
		this.confirm_res = confirm_res;
	}

	public String getPhogroup_id() {
		return phogroup_id;
	}

	public void setPhogroup_id(String phogroup_id) {
		this.phogroup_id = phogroup_id;
	}

	/**
	 * Null gives false; otherwise g.a on confirm_res and then on phogroup_id must both be true.
	 */
	public boolean equals(Object oThat) {
		if (null == oThat)
			return false;
		stRecvConfirmInfo _in = (stRecvConfirmInfo) oThat;
		return (
				g.a(confirm_res, _in.confirm_res) && g.a((Object) phogroup_id, (Object) _in.phogroup_id));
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
		oos.a(this.confirm_res, 0);
		oos.c(this.phogroup_id, 1);
	}

	/**
	 * Keeps the 0-then-1 order of writeTo; the confirm_res read is also passed the current
	 * confirm_res, which is 0 on a new instance.
	 */
	public void readFrom(e ois) {
		this.setConfirm_res(ois.a(this.confirm_res, 0, true));
		this.setPhogroup_id(ois.a(1, true));

	}

	public void display(java.lang.StringBuilder sb, int level) {
		c _ds = new c(sb, level);
		_ds.a(this.confirm_res, "confirm_res");
		_ds.a(this.phogroup_id, "phogroup_id");

	}
	public int confirm_res = 0;
	public String phogroup_id = "";
}
