/*
 * Describes an UPP album photo in seven fields set through setters and encoded at tags 0 to 6. The
 * photo's size data is a nested stPhotoSepcInfo at tag 4, written through its own writeTo.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Description of a photo uploaded to an UPP album: title, album, photo size, user and application.
 */
public final class UploadUppInfoV2Req extends JceStruct
{
	public String sTitle = "";
	public String sDesc = "";
	public String sAlbumId = "";
	public int iType = 0;
	/**
	 * Starts null and is stored as given by setPhotoSpecInfo, so the caller's object itself is
	 * encoded.
	 */
	public stPhotoSepcInfo photoSpecInfo = null;
	public String sUserId = "";
	public String sAppId = "";

	public void setSTitle(String sTitle)
	{
		this.sTitle = sTitle;
	}

	public void setSDesc(String sDesc)
	{
		this.sDesc = sDesc;
	}

	public void setSAlbumId(String sAlbumId)
	{
		this.sAlbumId = sAlbumId;
	}

	public void setIType(int iType)
	{
		this.iType = iType;
	}

	public void setPhotoSpecInfo(stPhotoSepcInfo photoSpecInfo)
	{
		this.photoSpecInfo = photoSpecInfo;
	}

	public void setSUserId(String sUserId)
	{
		this.sUserId = sUserId;
	}

	public void setSAppId(String sAppId)
	{
		this.sAppId = sAppId;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// Order and tags must match readFrom and the peer: strings at 0 to 2, the int type at 3,
		// the nested struct at 4, then the user and app ids.
		_os.write(this.sTitle, 0);
		_os.write(this.sDesc, 1);
		_os.write(this.sAlbumId, 2);
		_os.write(this.iType, 3);
		_os.write(this.photoSpecInfo, 4);
		_os.write(this.sUserId, 5);
		_os.write(this.sAppId, 6);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.sTitle = _is.readString(0, false);
		this.sDesc = _is.readString(1, false);
		this.sAlbumId = _is.readString(2, false);
		this.iType = _is.read(this.iType, 3, false);
		// Each decode builds a new stPhotoSepcInfo as its template, so decoded results never share
		// one nested object.
		this.photoSpecInfo = _is.read(new stPhotoSepcInfo(), 4, false);
		this.sUserId = _is.readString(5, false);
		this.sAppId = _is.readString(6, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.sTitle, "sTitle");
		_ds.display(this.sDesc, "sDesc");
		_ds.display(this.sAlbumId, "sAlbumId");
		_ds.display(this.iType, "iType");
		_ds.display(this.photoSpecInfo, "photoSpecInfo");
		_ds.display(this.sUserId, "sUserId");
		_ds.display(this.sAppId, "sAppId");
	}
}
