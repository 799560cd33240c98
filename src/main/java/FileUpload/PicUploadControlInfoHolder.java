/*
 * Wraps one mutable PicUploadControlInfo reference in a public field for callers.
 */
package FileUpload;

public final class PicUploadControlInfoHolder
{
	public PicUploadControlInfo value;

	public PicUploadControlInfoHolder()
	{
	}

	public PicUploadControlInfoHolder(PicUploadControlInfo value)
	{
		this.value = value;
	}
}
