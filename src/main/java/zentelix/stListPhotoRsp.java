/*
 * Response to a photo listing: a stRspComm, a long count and a list of stUppPhoto entries. writeTo
 * writes them under field numbers 0 to 2, and readFrom reads them back under the same numbers. For
 * the header and the list, readFrom hands the stream two static prototypes, a stRspComm and a
 * one-element list. Each prototype is built on first use and then shared by every instance.
 * display prints the three fields under their names in write order.
 */
package zentelix;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class stListPhotoRsp extends JceStruct implements Cloneable
{


	public String className()
	{
		return "zentelix.stListPhotoRsp";
	}


	public String fullClassName()
	{
		return "zentelix.stListPhotoRsp";
	}


	/**
	 * Field initializers have already run, so these calls store null, 0 and null again.
	 */
	public stListPhotoRsp()
	{
		setRspComm(this.rspComm);
		setITotal(this.iTotal);
		setVecUppPhoto(this.vecUppPhoto);
	}


	public stListPhotoRsp(stRspComm rspComm, long iTotal, ArrayList<stUppPhoto> vecUppPhoto)
	{
		setRspComm(rspComm);
		setITotal(iTotal);
		setVecUppPhoto(vecUppPhoto);
	}

	public stRspComm rspComm = null;
	public long iTotal = 0L;
	public ArrayList<stUppPhoto> vecUppPhoto = null;


	public stRspComm getRspComm()
	{
		return this.rspComm;
	}


	public void setRspComm(stRspComm rspComm)
	{
		this.rspComm = rspComm;
	}


	public long getITotal()
	{
		return this.iTotal;
	}


	public void setITotal(long iTotal)
	{
		this.iTotal = iTotal;
	}


	public ArrayList<stUppPhoto> getVecUppPhoto()
	{
		return this.vecUppPhoto;
	}


	public void setVecUppPhoto(ArrayList<stUppPhoto> vecUppPhoto)
	{
		this.vecUppPhoto = vecUppPhoto;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		// A non-null argument is cast to this type, and the list is passed to JceUtil.a as a plain
		// Object rather than as a typed list.
		stListPhotoRsp t = (stListPhotoRsp) o;
		return 
		(
			JceUtil.a(this.rspComm, t.rspComm)
		)
			&& 
		(
			JceUtil.a(this.iTotal, t.iTotal)
		)
			&& 
		(
			JceUtil.a((Object) this.vecUppPhoto, (Object) t.vecUppPhoto)
		);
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
		catch (CloneNotSupportedException ex)
		{
			assert false; // impossible
		}
		return o;
	}


	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.a(this.rspComm, 0);
		_os.a(this.iTotal, 1);
		_os.a(this.vecUppPhoto, 2);
	}

	static stRspComm cache_rspComm;
	static ArrayList<stUppPhoto> cache_vecUppPhoto;

	@Override
	public void readFrom(JceInputStream _is)
	{
		if (cache_rspComm == null)
		{
			cache_rspComm = new stRspComm();
		}
		setRspComm((stRspComm) _is.b(cache_rspComm, 0, true));
		setITotal(_is.a(this.iTotal, 1, true));
		if (cache_vecUppPhoto == null)
		{
			// The list gets one stUppPhoto so it carries a sample of its element type. An empty
			// list could not show that type at runtime, because generic types are erased.
			cache_vecUppPhoto = new ArrayList<>();
			stUppPhoto _tmp_cache_vecUppPhoto = new stUppPhoto();
			cache_vecUppPhoto.add(_tmp_cache_vecUppPhoto);
		}
		// The stream result comes back as Object and is cast to a raw ArrayList, which makes an
		// unchecked assignment into ArrayList<stUppPhoto>.
		setVecUppPhoto((ArrayList) _is.a((Object) cache_vecUppPhoto, 2, true));
	}


	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.a(this.rspComm, "rspComm");
		_ds.a(this.iTotal, "iTotal");
		_ds.a(this.vecUppPhoto, "vecUppPhoto");
	}
}
