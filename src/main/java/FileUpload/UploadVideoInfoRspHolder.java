/*
 * Wraps one mutable UploadVideoInfoRsp reference in a public field for callers.
 */
package FileUpload;

public final class UploadVideoInfoRspHolder
{
	public UploadVideoInfoRsp value;

	public UploadVideoInfoRspHolder()
	{
	}

	public UploadVideoInfoRspHolder(UploadVideoInfoRsp value)
	{
		this.value = value;
	}
}
