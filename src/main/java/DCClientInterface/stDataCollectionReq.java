/*
 * Encodes a list of stDataPackage under tag 0; readFrom needs a sample list to learn the element
 * type before decoding.
 */
package DCClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * A batch of usage reports.
 */
public final class stDataCollectionReq extends JceStruct
{
	static ArrayList<stDataPackage> cache_dataPackages;

	public ArrayList<stDataPackage> dataPackages = null;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.dataPackages, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// The one-element sample list is built once and kept in a static field shared by all
		// instances; its stDataPackage only tells the stream what each element is.
		if (cache_dataPackages == null)
		{
			cache_dataPackages = new ArrayList<stDataPackage>();
			cache_dataPackages.add(new stDataPackage());
		}
		this.dataPackages = _is.read(cache_dataPackages, 0, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.dataPackages, "dataPackages");
	}
}
