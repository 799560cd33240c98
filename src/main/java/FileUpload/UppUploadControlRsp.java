/*
 * Response record holding two return codes, a message, album and photo ids, a URL and a map of
 * stPhotoSepcInfo keyed by Long. writeTo and readFrom move the seven fields through the stream
 * objects by indices 0 to 6, and display prints them by name. readFrom fills a static template map
 * on first use and passes it to the reader for index 6.
 */
package FileUpload;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

import java.util.HashMap;
import java.util.Map;

public final class UppUploadControlRsp extends JceStruct implements Cloneable {
	/**
	 * Shared by every instance and created lazily in readFrom with a single entry, key 0L mapped
	 * to a new stPhotoSepcInfo. It is passed to the reader at index 6.
	 */
	static Map<Long, stPhotoSepcInfo> cache_mapSpecInfo;

	public int iRetCode = 0;
	public int iRetSubCode = 0;
	public String sRetMsg = "";
	public String sAlbumId = "";
	public String sPhotoId = "";
	public String sUrl = "";
	public Map<Long, stPhotoSepcInfo> mapSpecInfo = null;

	public String className()
	{
		return "FileUpload.UppUploadControlRsp";
	}

	public String fullClassName()
	{
		return "FileUpload.UppUploadControlRsp";
	}


	/**
	 * Feeds each field's initializer value back through its setter, so a new instance keeps the
	 * defaults: zeros, empty strings and a null map.
	 */
	public UppUploadControlRsp()
	{
		setIRetCode(this.iRetCode);
		setIRetSubCode(this.iRetSubCode);
		setSRetMsg(this.sRetMsg);
		setSAlbumId(this.sAlbumId);
		setSPhotoId(this.sPhotoId);
		setSUrl(this.sUrl);
		setMapSpecInfo(this.mapSpecInfo);
	}

	public UppUploadControlRsp(int iRetCode, int iRetSubCode, String sRetMsg, String sAlbumId, String sPhotoId, String sUrl, Map<Long, stPhotoSepcInfo> mapSpecInfo)
	{
		setIRetCode(iRetCode);
		setIRetSubCode(iRetSubCode);
		setSRetMsg(sRetMsg);
		setSAlbumId(sAlbumId);
		setSPhotoId(sPhotoId);
		setSUrl(sUrl);
		setMapSpecInfo(mapSpecInfo);
	}

	public int getIRetCode()
	{
		return this.iRetCode;
	}

	public void setIRetCode(int iRetCode)
	{
		this.iRetCode = iRetCode;
	}

	public int getIRetSubCode()
	{
		return this.iRetSubCode;
	}

	public void setIRetSubCode(int iRetSubCode)
	{
		this.iRetSubCode = iRetSubCode;
	}

	public String getSRetMsg()
	{
		return this.sRetMsg;
	}

	public void setSRetMsg(String sRetMsg)
	{
		this.sRetMsg = sRetMsg;
	}

	public String getSAlbumId()
	{
		return this.sAlbumId;
	}

	public void setSAlbumId(String sAlbumId)
	{
		this.sAlbumId = sAlbumId;
	}

	public String getSPhotoId()
	{
		return this.sPhotoId;
	}

	public void setSPhotoId(String sPhotoId)
	{
		this.sPhotoId = sPhotoId;
	}

	public String getSUrl()
	{
		return this.sUrl;
	}

	public void setSUrl(String sUrl)
	{
		this.sUrl = sUrl;
	}

	public Map<Long, stPhotoSepcInfo> getMapSpecInfo()
	{
		return this.mapSpecInfo;
	}

	public void setMapSpecInfo(Map<Long, stPhotoSepcInfo> mapSpecInfo)
	{
		this.mapSpecInfo = mapSpecInfo;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		UppUploadControlRsp t = (UppUploadControlRsp)o;
		return (
		g.a(this.iRetCode, t.iRetCode) && g.a(this.iRetSubCode, t.iRetSubCode) && g.a((Object)this.sRetMsg, (Object)t.sRetMsg) && g.a((Object)this.sAlbumId, (Object)t.sAlbumId) && g.a((Object)this.sPhotoId, (Object)t.sPhotoId) && g.a((Object)this.sUrl, (Object)t.sUrl) && g.a(this.mapSpecInfo, t.mapSpecInfo)
		)
		;
	}

	@Override
	public int hashCode()
	{
		try
		{
			throw new Exception("Need define key first!");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			assert false; // impossible
		}
		return o;
	}

	@Override
	public void writeTo(f _os)
	{
		_os.a(this.iRetCode, 0);
		_os.a(this.iRetSubCode, 1);
		if (null != this.sRetMsg)
		{
			_os.c(this.sRetMsg, 2);
		}

		_os.c(this.sAlbumId, 3);
		_os.c(this.sPhotoId, 4);
		_os.c(this.sUrl, 5);
		_os.a(this.mapSpecInfo, 6);
	}

	@Override
	public void readFrom(e _is)
	{
		setIRetCode(_is.a(this.iRetCode, 0, true));
		setIRetSubCode(_is.a(this.iRetSubCode, 1, true));
		setSRetMsg(_is.a(2, false));
		setSAlbumId(_is.a(3, true));
		setSPhotoId(_is.a(4, true));
		setSUrl(_is.a(5, true));
		if (cache_mapSpecInfo == null)
		{
			cache_mapSpecInfo = new HashMap<Long, stPhotoSepcInfo>();
			Long _key_cache_mapSpecInfo = 0L;
			stPhotoSepcInfo _val_cache_mapSpecInfo = new stPhotoSepcInfo();
			cache_mapSpecInfo.put(_key_cache_mapSpecInfo, _val_cache_mapSpecInfo);
		}
		// The reader's result is cast unchecked to the map type and replaces mapSpecInfo.
		setMapSpecInfo((Map<Long, stPhotoSepcInfo>)_is.a((Object)cache_mapSpecInfo, 6, true));
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		c _ds = new c(_os, _level);
		_ds.a(this.iRetCode, "iRetCode");
		_ds.a(this.iRetSubCode, "iRetSubCode");
		_ds.a(this.sRetMsg, "sRetMsg");
		_ds.a(this.sAlbumId, "sAlbumId");
		_ds.a(this.sPhotoId, "sPhotoId");
		_ds.a(this.sUrl, "sUrl");
		_ds.a(this.mapSpecInfo, "mapSpecInfo");
	}
}
