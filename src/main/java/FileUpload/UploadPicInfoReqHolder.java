/*
 * Holds a single UploadPicInfoReq reference in a public, reassignable field.
 */
package FileUpload;

public final class UploadPicInfoReqHolder
{
	public UploadPicInfoReq value;

	public UploadPicInfoReqHolder()
	{
	}

	public UploadPicInfoReqHolder(UploadPicInfoReq value)
	{
		this.value = value;
	}
}
