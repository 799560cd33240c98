/*
 * Holds no fields: writeTo, readFrom and display are all empty, so it always goes out as an empty
 * struct.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Description of a video upload; no field is set by the app.
 */
public final class UploadVideoInfoReq extends JceStruct
{

	@Override
	public void writeTo(JceOutputStream _os)
	{
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
	}
}
