/*
 * Wraps one mutable UploadUppInfoV2Rsp reference in a public field for callers.
 */
package FileUpload;

public final class UploadUppInfoV2RspHolder
{
	public UploadUppInfoV2Rsp value;

	public UploadUppInfoV2RspHolder()
	{
	}

	public UploadUppInfoV2RspHolder(UploadUppInfoV2Rsp value)
	{
		this.value = value;
	}
}
