/*
 * Encodes and decodes one application id string at tag 0 and prints it under the name appid.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Description of a photo uploaded to the UPP photo store: the application id.
 */
public final class UploadUppInfoReq extends JceStruct
{
	public String appid = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.appid, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Tag 0 is optional, so data without it still decodes without failing.
		this.appid = _is.readString(0, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.appid, "appid");
	}
}
