/*
 * Decodes the server's reply head from tags 0 to 4 and exposes each field through a getter;
 * vRspData stays as raw bytes that this type never decodes itself.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The server's answer to any upload request: result codes, the command it answers and that
 * command's own encoded answer.
 */
public final class SvcResponsePacket extends JceStruct
{
	public int iRetCode = 0;
	public int iRetSubCode = 0;
	public String sResultDes = "";
	public int iCmdID = 0;
	public byte[] vRspData = null;

	public int getIRetCode()
	{
		return this.iRetCode;
	}

	public int getIRetSubCode()
	{
		return this.iRetSubCode;
	}

	public String getSResultDes()
	{
		return this.sResultDes;
	}

	public int getICmdID()
	{
		return this.iCmdID;
	}

	/**
	 * Returns the held array itself, so changes the caller makes show up in this packet too.
	 */
	public byte[] getVRspData()
	{
		return this.vRspData;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.iRetCode, 0);
		_os.write(this.iRetSubCode, 1);
		_os.write(this.sResultDes, 2);
		_os.write(this.iCmdID, 3);
		_os.write(this.vRspData, 4);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Result codes keep 0 when their tags are absent, so a reply lacking tag 0 reads as
		// iRetCode 0.
		this.iRetCode = _is.read(this.iRetCode, 0, false);
		this.iRetSubCode = _is.read(this.iRetSubCode, 1, false);
		this.sResultDes = _is.readString(2, false);
		this.iCmdID = _is.read(this.iCmdID, 3, false);
		// An empty array only tells the stream to decode tag 4 as bytes.
		this.vRspData = _is.read(new byte[0], 4, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.iRetCode, "iRetCode");
		_ds.display(this.iRetSubCode, "iRetSubCode");
		_ds.display(this.sResultDes, "sResultDes");
		_ds.display(this.iCmdID, "iCmdID");
		_ds.display(this.vRspData, "vRspData");
	}
}
