/*
 * Wraps one mutable UploadUppInfoV2Req reference in a public field for callers.
 */
package FileUpload;

public final class UploadUppInfoV2ReqHolder
{
	public UploadUppInfoV2Req value;

	public UploadUppInfoV2ReqHolder()
	{
	}

	public UploadUppInfoV2ReqHolder(UploadUppInfoV2Req value)
	{
		this.value = value;
	}
}
