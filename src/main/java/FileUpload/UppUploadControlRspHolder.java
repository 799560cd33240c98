/*
 * Wraps one mutable UppUploadControlRsp reference in a public field for callers.
 */
package FileUpload;

public final class UppUploadControlRspHolder
{
	public UppUploadControlRsp value;

	public UppUploadControlRspHolder()
	{
	}

	public UppUploadControlRspHolder(UppUploadControlRsp value)
	{
		this.value = value;
	}
}
