/*
 * Holds a single PicExtendInfo reference in a public, reassignable field.
 */
package FileUpload;

public final class PicExtendInfoHolder
{
	public PicExtendInfo value;

	public PicExtendInfoHolder()
	{
	}

	public PicExtendInfoHolder(PicExtendInfo value)
	{
		this.value = value;
	}
}
