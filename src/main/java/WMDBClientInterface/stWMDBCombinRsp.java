package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * All watermark data newer than the versions asked with: current versions, what is new, categories,
 * watermarks (plain, Int, Adv), flash screen, resources, ads and operation data.
 */
public final class stWMDBCombinRsp extends JceStruct
{
	static ArrayList<stCategory> cache_categories;
	static ArrayList<stWatermark> cache_watermarks;
	static ArrayList<stWatermark> cache_watermarksInt;
	static ArrayList<stWatermark> cache_watermarksAdv;
	static ArrayList<stWMResource> cache_wmResources;
	static ArrayList<stAD> cache_ads;
	static ArrayList<stOpDataItem> cache_opData;

	public stVersions curVersions = null;
	public stRetures retures = null;
	public ArrayList<stCategory> categories = null;
	public ArrayList<stWatermark> watermarks = null;
	public ArrayList<stWatermark> watermarksInt = null;
	public ArrayList<stWatermark> watermarksAdv = null;
	public stFlashScreen flashScreen = null;
	public ArrayList<stWMResource> wmResources = null;
	public ArrayList<stAD> ads = null;
	public ArrayList<stOpDataItem> opData = null;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.curVersions, 0);
		_os.write(this.retures, 1);
		_os.write(this.categories, 2);
		_os.write(this.watermarks, 3);
		_os.write(this.watermarksInt, 4);
		_os.write(this.watermarksAdv, 5);
		_os.write(this.flashScreen, 6);
		_os.write(this.wmResources, 7);
		_os.write(this.ads, 8);
		_os.write(this.opData, 9);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.curVersions = _is.read(new stVersions(), 0, false);
		this.retures = _is.read(new stRetures(), 1, false);
		if (cache_categories == null)
		{
			cache_categories = new ArrayList<stCategory>();
			cache_categories.add(new stCategory());
		}
		this.categories = _is.read(cache_categories, 2, false);
		if (cache_watermarks == null)
		{
			cache_watermarks = new ArrayList<stWatermark>();
			cache_watermarks.add(new stWatermark());
		}
		this.watermarks = _is.read(cache_watermarks, 3, false);
		if (cache_watermarksInt == null)
		{
			cache_watermarksInt = new ArrayList<stWatermark>();
			cache_watermarksInt.add(new stWatermark());
		}
		this.watermarksInt = _is.read(cache_watermarksInt, 4, false);
		if (cache_watermarksAdv == null)
		{
			cache_watermarksAdv = new ArrayList<stWatermark>();
			cache_watermarksAdv.add(new stWatermark());
		}
		this.watermarksAdv = _is.read(cache_watermarksAdv, 5, false);
		this.flashScreen = _is.read(new stFlashScreen(), 6, false);
		if (cache_wmResources == null)
		{
			cache_wmResources = new ArrayList<stWMResource>();
			cache_wmResources.add(new stWMResource());
		}
		this.wmResources = _is.read(cache_wmResources, 7, false);
		if (cache_ads == null)
		{
			cache_ads = new ArrayList<stAD>();
			cache_ads.add(new stAD());
		}
		this.ads = _is.read(cache_ads, 8, false);
		if (cache_opData == null)
		{
			cache_opData = new ArrayList<stOpDataItem>();
			cache_opData.add(new stOpDataItem());
		}
		this.opData = _is.read(cache_opData, 9, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.curVersions, "curVersions");
		_ds.display(this.retures, "retures");
		_ds.display(this.categories, "categories");
		_ds.display(this.watermarks, "watermarks");
		_ds.display(this.watermarksInt, "watermarksInt");
		_ds.display(this.watermarksAdv, "watermarksAdv");
		_ds.display(this.flashScreen, "flashScreen");
		_ds.display(this.wmResources, "wmResources");
		_ds.display(this.ads, "ads");
		_ds.display(this.opData, "opData");
	}
}
