/*
 * Holds the album type and album id of a picture upload, set through two setters and encoded at
 * tags 0 and 1 in that order.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Control data of a picture upload: the album it goes to.
 */
public final class PicUploadControlInfo extends JceStruct
{
	public int iAlbumTypeID = 0;
	public String sAlbumID = "";

	public void setIAlbumTypeID(int iAlbumTypeID)
	{
		this.iAlbumTypeID = iAlbumTypeID;
	}

	public void setSAlbumID(String sAlbumID)
	{
		this.sAlbumID = sAlbumID;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// Tag 0 carries the int type and tag 1 the id string; readFrom reads the same tags, so
		// both sides must change together.
		_os.write(this.iAlbumTypeID, 0);
		_os.write(this.sAlbumID, 1);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.iAlbumTypeID = _is.read(this.iAlbumTypeID, 0, false);
		this.sAlbumID = _is.readString(1, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.iAlbumTypeID, "iAlbumTypeID");
		_ds.display(this.sAlbumID, "sAlbumID");
	}
}
