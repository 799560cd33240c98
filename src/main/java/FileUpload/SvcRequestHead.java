/*
 * Collects the header of an upload request in seventeen fields that callers fill through setters.
 * writeTo then encodes them under tags 0 to 16 in declaration order, readFrom reverses the same
 * mapping, and display prints every field by name. iFileLen alone also has a getter. Byte arrays
 * are stored as given, so the header and the caller share the same array.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Head sent before every upload request: who uploads what (kind, MD5s, length), from where to resume,
 * and the command (0 control, 1 data).
 */
public final class SvcRequestHead extends JceStruct
{
	/**
	 * Declared short, so setIVersionId takes a short and callers must cast int values.
	 */
	public short iVersionId = 0;
	public int iSource = 0;
	public long iUin = 0;
	public String sRefer = "";
	public int iUploadType = 0;
	public String sDescMD5 = "";
	public String sFileMD5 = "";
	/**
	 * iFileLen and iOffset are longs, so files of more than 2147483647 bytes can be described and
	 * resumed.
	 */
	public long iFileLen = 0;
	/**
	 * Starts at 0 on a new header, which describes a request from the first byte.
	 */
	public long iOffset = 0;
	public int iSync = 0;
	public int iNetType = 0;
	public String sOperator = "";
	public int iLoginType = 0;
	/**
	 * Both login arrays start null, unlike the string fields, which start empty.
	 */
	public byte[] vLoginData = null;
	public byte[] vLoginKey = null;
	public int iFileType = 0;
	/**
	 * Starts at 0 on a new header, so a command that is never set is encoded as 0.
	 */
	public int iCmdID = 0;

	public void setIVersionId(short iVersionId)
	{
		this.iVersionId = iVersionId;
	}

	public void setISource(int iSource)
	{
		this.iSource = iSource;
	}

	public void setIUin(long iUin)
	{
		this.iUin = iUin;
	}

	public void setSRefer(String sRefer)
	{
		this.sRefer = sRefer;
	}

	public void setIUploadType(int iUploadType)
	{
		this.iUploadType = iUploadType;
	}

	public void setSDescMD5(String sDescMD5)
	{
		this.sDescMD5 = sDescMD5;
	}

	public void setSFileMD5(String sFileMD5)
	{
		this.sFileMD5 = sFileMD5;
	}

	public long getIFileLen()
	{
		return this.iFileLen;
	}

	public void setIFileLen(long iFileLen)
	{
		this.iFileLen = iFileLen;
	}

	public void setIOffset(long iOffset)
	{
		this.iOffset = iOffset;
	}

	public void setISync(int iSync)
	{
		this.iSync = iSync;
	}

	public void setINetType(int iNetType)
	{
		this.iNetType = iNetType;
	}

	public void setSOperator(String sOperator)
	{
		this.sOperator = sOperator;
	}

	public void setILoginType(int iLoginType)
	{
		this.iLoginType = iLoginType;
	}

	public void setVLoginData(byte[] vLoginData)
	{
		this.vLoginData = vLoginData;
	}

	public void setVLoginKey(byte[] vLoginKey)
	{
		this.vLoginKey = vLoginKey;
	}

	public void setIFileType(int iFileType)
	{
		this.iFileType = iFileType;
	}

	public void setICmdID(int iCmdID)
	{
		this.iCmdID = iCmdID;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// The tag after each value is its identity on the wire; order and numbers must match
		// readFrom here and the server's definition.
		_os.write(this.iVersionId, 0);
		_os.write(this.iSource, 1);
		_os.write(this.iUin, 2);
		_os.write(this.sRefer, 3);
		_os.write(this.iUploadType, 4);
		_os.write(this.sDescMD5, 5);
		_os.write(this.sFileMD5, 6);
		_os.write(this.iFileLen, 7);
		_os.write(this.iOffset, 8);
		_os.write(this.iSync, 9);
		_os.write(this.iNetType, 10);
		_os.write(this.sOperator, 11);
		_os.write(this.iLoginType, 12);
		_os.write(this.vLoginData, 13);
		_os.write(this.vLoginKey, 14);
		_os.write(this.iFileType, 15);
		_os.write(this.iCmdID, 16);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Every read passes false for the required flag, so a header missing any tag still
		// decodes, and numeric fields then keep the value passed in.
		this.iVersionId = _is.read(this.iVersionId, 0, false);
		this.iSource = _is.read(this.iSource, 1, false);
		this.iUin = _is.read(this.iUin, 2, false);
		this.sRefer = _is.readString(3, false);
		this.iUploadType = _is.read(this.iUploadType, 4, false);
		this.sDescMD5 = _is.readString(5, false);
		this.sFileMD5 = _is.readString(6, false);
		this.iFileLen = _is.read(this.iFileLen, 7, false);
		this.iOffset = _is.read(this.iOffset, 8, false);
		this.iSync = _is.read(this.iSync, 9, false);
		this.iNetType = _is.read(this.iNetType, 10, false);
		this.sOperator = _is.readString(11, false);
		this.iLoginType = _is.read(this.iLoginType, 12, false);
		// Fresh empty arrays serve only as type templates for the byte fields at tags 13 and 14.
		this.vLoginData = _is.read(new byte[0], 13, false);
		this.vLoginKey = _is.read(new byte[0], 14, false);
		this.iFileType = _is.read(this.iFileType, 15, false);
		this.iCmdID = _is.read(this.iCmdID, 16, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.iVersionId, "iVersionId");
		_ds.display(this.iSource, "iSource");
		_ds.display(this.iUin, "iUin");
		_ds.display(this.sRefer, "sRefer");
		_ds.display(this.iUploadType, "iUploadType");
		_ds.display(this.sDescMD5, "sDescMD5");
		_ds.display(this.sFileMD5, "sFileMD5");
		_ds.display(this.iFileLen, "iFileLen");
		_ds.display(this.iOffset, "iOffset");
		_ds.display(this.iSync, "iSync");
		_ds.display(this.iNetType, "iNetType");
		_ds.display(this.sOperator, "sOperator");
		_ds.display(this.iLoginType, "iLoginType");
		_ds.display(this.vLoginData, "vLoginData");
		_ds.display(this.vLoginKey, "vLoginKey");
		_ds.display(this.iFileType, "iFileType");
		_ds.display(this.iCmdID, "iCmdID");
	}
}
