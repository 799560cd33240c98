/*
 * Per-kind result flags as a JCE struct: eight ints under tags 0 to 7, one for each kind of data,
 * written, read and printed in tag order. The tags do not line up with stVersions: here tag 1 is
 * the flash screen and tag 2 the resources, while stVersions puts resources at 1 and the flash
 * screen at 2. Match kinds by field name, not by tag.
 */
package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Per kind of watermark data whether the answer carries new data (1).
 */
public final class stRetures extends JceStruct
{
	/**
	 * Every flag defaults to 0, so a flag the peer leaves out reads as 0 on a new object.
	 */
	public int retWatermark = 0;
	public int retFlashScreen = 0;
	public int retWMResource = 0;
	public int retAD = 0;
	public int retOperation = 0;
	public int retAndroidPush = 0;
	public int retWatermarkInt = 0;
	public int retWatermarkAdv = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.retWatermark, 0);
		_os.write(this.retFlashScreen, 1);
		_os.write(this.retWMResource, 2);
		_os.write(this.retAD, 3);
		_os.write(this.retOperation, 4);
		_os.write(this.retAndroidPush, 5);
		_os.write(this.retWatermarkInt, 6);
		_os.write(this.retWatermarkAdv, 7);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Each read falls back to the field's current value, so a reused object can keep a flag
		// from an earlier answer when a tag is absent.
		this.retWatermark = _is.read(this.retWatermark, 0, false);
		this.retFlashScreen = _is.read(this.retFlashScreen, 1, false);
		this.retWMResource = _is.read(this.retWMResource, 2, false);
		this.retAD = _is.read(this.retAD, 3, false);
		this.retOperation = _is.read(this.retOperation, 4, false);
		this.retAndroidPush = _is.read(this.retAndroidPush, 5, false);
		this.retWatermarkInt = _is.read(this.retWatermarkInt, 6, false);
		this.retWatermarkAdv = _is.read(this.retWatermarkAdv, 7, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.retWatermark, "retWatermark");
		_ds.display(this.retFlashScreen, "retFlashScreen");
		_ds.display(this.retWMResource, "retWMResource");
		_ds.display(this.retAD, "retAD");
		_ds.display(this.retOperation, "retOperation");
		_ds.display(this.retAndroidPush, "retAndroidPush");
		_ds.display(this.retWatermarkInt, "retWatermarkInt");
		_ds.display(this.retWatermarkAdv, "retWatermarkAdv");
	}
}
