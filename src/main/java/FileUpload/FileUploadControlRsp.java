/*
 * Decodes a single long offset from tag 0 and exposes it through getIOffset.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to the control request: the offset the server already holds, where sending resumes.
 */
public final class FileUploadControlRsp extends JceStruct
{
	public long iOffset = 0;

	public long getIOffset()
	{
		return this.iOffset;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.iOffset, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// When tag 0 is absent the offset stays at its current value, 0 on a new object, which
		// points at the first byte.
		this.iOffset = _is.read(this.iOffset, 0, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.iOffset, "iOffset");
	}
}
