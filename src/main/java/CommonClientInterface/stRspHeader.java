/*
 * Holds the result code and error text of an answer. readFrom fills them from tags 0 and 1, and
 * getSErrmsg hands the text to callers.
 */
package CommonClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Head of every answer from the app's servers: 0 when the request succeeded, else an error code and
 * message.
 */
public final class stRspHeader extends JceStruct
{
	public int iRet = 0;
	public String sErrmsg = "";

	public String getSErrmsg()
	{
		return this.sErrmsg;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.iRet, 0);
		_os.write(this.sErrmsg, 1);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// iRet keeps its current value, 0 on a new object, when tag 0 is absent from the data.
		this.iRet = _is.read(this.iRet, 0, false);
		this.sErrmsg = _is.readString(1, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.iRet, "iRet");
		_ds.display(this.sErrmsg, "sErrmsg");
	}
}
