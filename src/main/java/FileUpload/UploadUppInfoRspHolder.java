/*
 * Holds a single UploadUppInfoRsp reference in a public, reassignable field.
 */
package FileUpload;

public final class UploadUppInfoRspHolder
{
	public UploadUppInfoRsp value;

	public UploadUppInfoRspHolder()
	{
	}

	public UploadUppInfoRspHolder(UploadUppInfoRsp value)
	{
		this.value = value;
	}
}
