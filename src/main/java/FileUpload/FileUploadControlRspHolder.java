/*
 * Wraps one mutable FileUploadControlRsp reference in a public field for callers.
 */
package FileUpload;

public final class FileUploadControlRspHolder
{
	public FileUploadControlRsp value;

	public FileUploadControlRspHolder()
	{
	}

	public FileUploadControlRspHolder(FileUploadControlRsp value)
	{
		this.value = value;
	}
}
