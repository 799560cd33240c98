/*
 * Holds a single MultiPicInfo reference in a public, reassignable field.
 */
package FileUpload;

public final class MultiPicInfoHolder
{
	public MultiPicInfo value;

	public MultiPicInfoHolder()
	{
	}

	public MultiPicInfoHolder(MultiPicInfo value)
	{
		this.value = value;
	}
}
