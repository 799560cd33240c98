/*
 * Wraps one mutable UppUploadControlReq reference in a public field for callers.
 */
package FileUpload;

public final class UppUploadControlReqHolder
{
	public UppUploadControlReq value;

	public UppUploadControlReqHolder()
	{
	}

	public UppUploadControlReqHolder(UppUploadControlReq value)
	{
		this.value = value;
	}
}
