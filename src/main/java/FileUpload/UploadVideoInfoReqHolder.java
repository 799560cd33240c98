/*
 * Wraps one mutable UploadVideoInfoReq reference in a public field for callers.
 */
package FileUpload;

public final class UploadVideoInfoReqHolder
{
	public UploadVideoInfoReq value;

	public UploadVideoInfoReqHolder()
	{
	}

	public UploadVideoInfoReqHolder(UploadVideoInfoReq value)
	{
		this.value = value;
	}
}
