/*
 * Wraps an stReqComm together with the apply and command strings into one JCE struct, encoded and
 * decoded under tags 0 to 2 in field order.
 */
package CommonClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Head of every request to the app's servers: the client, and the service (apply) and command asked for.
 */
public final class stReqHeader extends JceStruct
{
	public stReqComm reqComm = null;
	public String sApply = "";
	public String sCmd = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.reqComm, 0);
		_os.write(this.sApply, 1);
		_os.write(this.sCmd, 2);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// A fresh stReqComm is the type template for the nested struct, so each decode fills its
		// own object and none is shared.
		this.reqComm = _is.read(new stReqComm(), 0, false);
		this.sApply = _is.readString(1, false);
		this.sCmd = _is.readString(2, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.reqComm, "reqComm");
		_ds.display(this.sApply, "sApply");
		_ds.display(this.sCmd, "sCmd");
	}
}
