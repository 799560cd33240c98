/*
 * Wraps one mutable UploadCoverPicInfoRsp reference in a public field for callers.
 */
package FileUpload;

public final class UploadCoverPicInfoRspHolder
{
	public UploadCoverPicInfoRsp value;

	public UploadCoverPicInfoRspHolder()
	{
	}

	public UploadCoverPicInfoRspHolder(UploadCoverPicInfoRsp value)
	{
		this.value = value;
	}
}
