/*
 * Wraps one mutable FileUploadControlReq reference in a public field for callers.
 */
package FileUpload;

public final class FileUploadControlReqHolder
{
	public FileUploadControlReq value;

	public FileUploadControlReqHolder()
	{
	}

	public FileUploadControlReqHolder(FileUploadControlReq value)
	{
		this.value = value;
	}
}
