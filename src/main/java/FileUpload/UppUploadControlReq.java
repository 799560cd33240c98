/*
 * Holds three strings, the application, album and user ids, which callers set and writeTo encodes
 * at tags 0, 1 and 2 in that order.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Control data of an UPP album upload: application, album and user.
 */
public final class UppUploadControlReq extends JceStruct
{
	public String sAppId = "";
	public String sAlbumId = "";
	public String sUserId = "";

	public void setSAppId(String sAppId)
	{
		this.sAppId = sAppId;
	}

	public void setSAlbumId(String sAlbumId)
	{
		this.sAlbumId = sAlbumId;
	}

	public void setSUserId(String sUserId)
	{
		this.sUserId = sUserId;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// readFrom uses the same three tags, so any change must be made on both sides and on the
		// peer, which matches by tag, not by name.
		_os.write(this.sAppId, 0);
		_os.write(this.sAlbumId, 1);
		_os.write(this.sUserId, 2);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.sAppId = _is.readString(0, false);
		this.sAlbumId = _is.readString(1, false);
		this.sUserId = _is.readString(2, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.sAppId, "sAppId");
		_ds.display(this.sAlbumId, "sAlbumId");
		_ds.display(this.sUserId, "sUserId");
	}
}
