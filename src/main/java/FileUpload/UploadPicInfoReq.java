/*
 * Carries the description of one picture upload as a JCE struct of sixteen fields. Callers fill
 * the fields through setters, and writeTo encodes them under tags 0 to 15 in declaration order.
 * readFrom decodes the same tags, and display prints them by name. The fields at tags 9 and 10 are
 * nested structs whose encode and decode methods are empty.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Description of a picture to upload: titles, album, kind, batch, size and watermark flag.
 */
public final class UploadPicInfoReq extends JceStruct
{
	public String sPicTitle = "";
	public String sPicDesc = "";
	public String sAlbumID = "";
	public String sAlbumName = "";
	public int iAlbumTypeID = 0;
	public int iBitmap = 0;
	public int iUploadType = 0;
	public int iUpPicType = 0;
	/**
	 * A long, unlike the other numeric fields, so batch ids beyond the int range fit.
	 */
	public long iBatchID = 0;
	/**
	 * Both nested structs start null; the spelling mutliPicInfo is shared by the setter and
	 * display.
	 */
	public MultiPicInfo mutliPicInfo = null;
	public PicExtendInfo stExtendInfo = null;
	public String sPicPath = "";
	/**
	 * Width and height are plain ints with no checks; the setters store any value, including 0 or
	 * negatives.
	 */
	public int iPicWidth = 0;
	public int iPicHight = 0;
	public int iWaterType = 0;
	public int iNeedFeeds = 0;

	public void setSPicTitle(String sPicTitle)
	{
		this.sPicTitle = sPicTitle;
	}

	public void setSPicDesc(String sPicDesc)
	{
		this.sPicDesc = sPicDesc;
	}

	public void setSAlbumID(String sAlbumID)
	{
		this.sAlbumID = sAlbumID;
	}

	public void setSAlbumName(String sAlbumName)
	{
		this.sAlbumName = sAlbumName;
	}

	public void setIAlbumTypeID(int iAlbumTypeID)
	{
		this.iAlbumTypeID = iAlbumTypeID;
	}

	public void setIBitmap(int iBitmap)
	{
		this.iBitmap = iBitmap;
	}

	public void setIUploadType(int iUploadType)
	{
		this.iUploadType = iUploadType;
	}

	public void setIUpPicType(int iUpPicType)
	{
		this.iUpPicType = iUpPicType;
	}

	public void setIBatchID(long iBatchID)
	{
		this.iBatchID = iBatchID;
	}

	/**
	 * Stores the caller's object itself, so changes made to it before writeTo are encoded too.
	 */
	public void setMutliPicInfo(MultiPicInfo mutliPicInfo)
	{
		this.mutliPicInfo = mutliPicInfo;
	}

	public void setStExtendInfo(PicExtendInfo stExtendInfo)
	{
		this.stExtendInfo = stExtendInfo;
	}

	public void setSPicPath(String sPicPath)
	{
		this.sPicPath = sPicPath;
	}

	public void setIPicWidth(int iPicWidth)
	{
		this.iPicWidth = iPicWidth;
	}

	public void setIPicHight(int iPicHight)
	{
		this.iPicHight = iPicHight;
	}

	public void setIWaterType(int iWaterType)
	{
		this.iWaterType = iWaterType;
	}

	public void setINeedFeeds(int iNeedFeeds)
	{
		this.iNeedFeeds = iNeedFeeds;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// Strings come first at tags 0 to 3, then the ints; changing any tag or type breaks
		// decoding on the peer, which matches fields by tag.
		_os.write(this.sPicTitle, 0);
		_os.write(this.sPicDesc, 1);
		_os.write(this.sAlbumID, 2);
		_os.write(this.sAlbumName, 3);
		_os.write(this.iAlbumTypeID, 4);
		_os.write(this.iBitmap, 5);
		_os.write(this.iUploadType, 6);
		_os.write(this.iUpPicType, 7);
		_os.write(this.iBatchID, 8);
		// MultiPicInfo and PicExtendInfo write no fields, so when set these tags carry empty
		// structs whatever object is held.
		_os.write(this.mutliPicInfo, 9);
		_os.write(this.stExtendInfo, 10);
		_os.write(this.sPicPath, 11);
		_os.write(this.iPicWidth, 12);
		_os.write(this.iPicHight, 13);
		_os.write(this.iWaterType, 14);
		_os.write(this.iNeedFeeds, 15);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Every read is optional, so incoming data may omit any tag; numeric fields then keep the
		// value passed in, 0 on a new object.
		this.sPicTitle = _is.readString(0, false);
		this.sPicDesc = _is.readString(1, false);
		this.sAlbumID = _is.readString(2, false);
		this.sAlbumName = _is.readString(3, false);
		this.iAlbumTypeID = _is.read(this.iAlbumTypeID, 4, false);
		this.iBitmap = _is.read(this.iBitmap, 5, false);
		this.iUploadType = _is.read(this.iUploadType, 6, false);
		this.iUpPicType = _is.read(this.iUpPicType, 7, false);
		this.iBatchID = _is.read(this.iBatchID, 8, false);
		// A new template object per decode keeps nested results apart from other instances; their
		// readFrom is empty, so the objects carry no data.
		this.mutliPicInfo = _is.read(new MultiPicInfo(), 9, false);
		this.stExtendInfo = _is.read(new PicExtendInfo(), 10, false);
		this.sPicPath = _is.readString(11, false);
		this.iPicWidth = _is.read(this.iPicWidth, 12, false);
		this.iPicHight = _is.read(this.iPicHight, 13, false);
		this.iWaterType = _is.read(this.iWaterType, 14, false);
		this.iNeedFeeds = _is.read(this.iNeedFeeds, 15, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.sPicTitle, "sPicTitle");
		_ds.display(this.sPicDesc, "sPicDesc");
		_ds.display(this.sAlbumID, "sAlbumID");
		_ds.display(this.sAlbumName, "sAlbumName");
		_ds.display(this.iAlbumTypeID, "iAlbumTypeID");
		_ds.display(this.iBitmap, "iBitmap");
		_ds.display(this.iUploadType, "iUploadType");
		_ds.display(this.iUpPicType, "iUpPicType");
		_ds.display(this.iBatchID, "iBatchID");
		_ds.display(this.mutliPicInfo, "mutliPicInfo");
		_ds.display(this.stExtendInfo, "stExtendInfo");
		_ds.display(this.sPicPath, "sPicPath");
		_ds.display(this.iPicWidth, "iPicWidth");
		_ds.display(this.iPicHight, "iPicHight");
		_ds.display(this.iWaterType, "iWaterType");
		_ds.display(this.iNeedFeeds, "iNeedFeeds");
	}
}
