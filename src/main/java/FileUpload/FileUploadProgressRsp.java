/*
 * Decodes the total length from tag 0 and the received length from tag 1, both longs, and offers
 * them through two getters.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Progress report for a file being sent: the total and the bytes received so far.
 */
public final class FileUploadProgressRsp extends JceStruct
{
	public long iTotalLen = 0;
	public long iRecvDataLen = 0;

	public long getITotalLen()
	{
		return this.iTotalLen;
	}

	public long getIRecvDataLen()
	{
		return this.iRecvDataLen;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.iTotalLen, 0);
		_os.write(this.iRecvDataLen, 1);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Both keep 0 when their tag is absent, so a ratio iRecvDataLen / iTotalLen taken from a
		// reply lacking tag 0 divides by zero; with 512 of 2048 it is one quarter.
		this.iTotalLen = _is.read(this.iTotalLen, 0, false);
		this.iRecvDataLen = _is.read(this.iRecvDataLen, 1, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.iTotalLen, "iTotalLen");
		_ds.display(this.iRecvDataLen, "iRecvDataLen");
	}
}
