/*
 * Holds a single UploadUppInfoReq reference in a public, reassignable field.
 */
package FileUpload;

public final class UploadUppInfoReqHolder
{
	public UploadUppInfoReq value;

	public UploadUppInfoReqHolder()
	{
	}

	public UploadUppInfoReqHolder(UploadUppInfoReq value)
	{
		this.value = value;
	}
}
