/*
 * Eight int version counters as a JCE struct under tags 0 to 7, each with a getter and a setter,
 * plus the usual writeTo, readFrom and display. The accessors only read and assign; they neither
 * check nor compare values. A caller fills the fields through the setters or directly, then
 * writeTo sends them in ascending tag order, and readFrom fills them back by the same tags.
 */
package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Versions of the watermark data the client holds (or the server has): watermarks (plain, Int, Adv),
 * watermark resources, flash screen, push, ads and operation data.
 */
public final class stVersions extends JceStruct
{
	/**
	 * From tag 1 on, the tag order differs from stRetures; for example, wmResourceVersion is tag 1
	 * here, but retWMResource is tag 2 there.
	 */
	public int watermarkVersion = 0;
	public int wmResourceVersion = 0;
	public int flashSceenVersion = 0;
	public int androidPushVersion = 0;
	public int adVersion = 0;
	public int opVersion = 0;
	/**
	 * The Int and Adv watermark versions sit at tags 6 and 7, after all the other kinds.
	 */
	public int watermarkVersionInt = 0;
	public int watermarkVersionAdv = 0;

	/**
	 * Getters and setters are plain field access; a new value reaches the wire only when writeTo
	 * runs.
	 */
	public int getWatermarkVersion()
	{
		return this.watermarkVersion;
	}

	public void setWatermarkVersion(int watermarkVersion)
	{
		this.watermarkVersion = watermarkVersion;
	}

	public int getWmResourceVersion()
	{
		return this.wmResourceVersion;
	}

	public void setWmResourceVersion(int wmResourceVersion)
	{
		this.wmResourceVersion = wmResourceVersion;
	}

	public int getFlashSceenVersion()
	{
		return this.flashSceenVersion;
	}

	public void setFlashSceenVersion(int flashSceenVersion)
	{
		this.flashSceenVersion = flashSceenVersion;
	}

	public int getAndroidPushVersion()
	{
		return this.androidPushVersion;
	}

	public void setAndroidPushVersion(int androidPushVersion)
	{
		this.androidPushVersion = androidPushVersion;
	}

	public int getAdVersion()
	{
		return this.adVersion;
	}

	public void setAdVersion(int adVersion)
	{
		this.adVersion = adVersion;
	}

	public int getOpVersion()
	{
		return this.opVersion;
	}

	public void setOpVersion(int opVersion)
	{
		this.opVersion = opVersion;
	}

	public int getWatermarkVersionInt()
	{
		return this.watermarkVersionInt;
	}

	public void setWatermarkVersionInt(int watermarkVersionInt)
	{
		this.watermarkVersionInt = watermarkVersionInt;
	}

	public int getWatermarkVersionAdv()
	{
		return this.watermarkVersionAdv;
	}

	public void setWatermarkVersionAdv(int watermarkVersionAdv)
	{
		this.watermarkVersionAdv = watermarkVersionAdv;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// Writes all eight counters in tag order 0 to 7, the same order readFrom reads them in.
		_os.write(this.watermarkVersion, 0);
		_os.write(this.wmResourceVersion, 1);
		_os.write(this.flashSceenVersion, 2);
		_os.write(this.androidPushVersion, 3);
		_os.write(this.adVersion, 4);
		_os.write(this.opVersion, 5);
		_os.write(this.watermarkVersionInt, 6);
		_os.write(this.watermarkVersionAdv, 7);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Each read falls back to the field's current value, so a missing tag leaves whatever a
		// setter put there.
		this.watermarkVersion = _is.read(this.watermarkVersion, 0, false);
		this.wmResourceVersion = _is.read(this.wmResourceVersion, 1, false);
		this.flashSceenVersion = _is.read(this.flashSceenVersion, 2, false);
		this.androidPushVersion = _is.read(this.androidPushVersion, 3, false);
		this.adVersion = _is.read(this.adVersion, 4, false);
		this.opVersion = _is.read(this.opVersion, 5, false);
		this.watermarkVersionInt = _is.read(this.watermarkVersionInt, 6, false);
		this.watermarkVersionAdv = _is.read(this.watermarkVersionAdv, 7, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		// Prints each counter under its field name, at the given nesting level.
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.watermarkVersion, "watermarkVersion");
		_ds.display(this.wmResourceVersion, "wmResourceVersion");
		_ds.display(this.flashSceenVersion, "flashSceenVersion");
		_ds.display(this.androidPushVersion, "androidPushVersion");
		_ds.display(this.adVersion, "adVersion");
		_ds.display(this.opVersion, "opVersion");
		_ds.display(this.watermarkVersionInt, "watermarkVersionInt");
		_ds.display(this.watermarkVersionAdv, "watermarkVersionAdv");
	}
}
