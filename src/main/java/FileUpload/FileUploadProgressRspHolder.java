/*
 * Wraps one mutable FileUploadProgressRsp reference in a public field for callers.
 */
package FileUpload;

public final class FileUploadProgressRspHolder
{
	public FileUploadProgressRsp value;

	public FileUploadProgressRspHolder()
	{
	}

	public FileUploadProgressRspHolder(FileUploadProgressRsp value)
	{
		this.value = value;
	}
}
