/*
 * Decodes nothing from a reply: writeTo, readFrom and display are all empty, so any fields the
 * server sends are left unread by this type.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to an UPP album photo upload; no field is read by the app.
 */
public final class UploadUppInfoV2Rsp extends JceStruct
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
