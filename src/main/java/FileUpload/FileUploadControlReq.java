/*
 * Wraps one byte array at tag 0 as a JCE struct; setSData stores the caller's array itself, not a
 * copy.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of the control request (command 0): the task's own extra data.
 */
public final class FileUploadControlReq extends JceStruct
{
	public byte[] sData = null;

	public void setSData(byte[] sData)
	{
		this.sData = sData;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.sData, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// The empty array serves only as the type template for decoding tag 0.
		this.sData = _is.read(new byte[0], 0, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.sData, "sData");
	}
}
