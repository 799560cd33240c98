/*
 * Holds a single UploadPicInfoRsp reference in a public, reassignable field.
 */
package FileUpload;

public final class UploadPicInfoRspHolder
{
	public UploadPicInfoRsp value;

	public UploadPicInfoRspHolder()
	{
	}

	public UploadPicInfoRspHolder(UploadPicInfoRsp value)
	{
		this.value = value;
	}
}
