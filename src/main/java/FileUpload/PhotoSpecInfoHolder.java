/*
 * Holds a single stPhotoSepcInfo reference in a public, reassignable field.
 */
package FileUpload;

public final class PhotoSpecInfoHolder
{
	public stPhotoSepcInfo value;

	public PhotoSpecInfoHolder()
	{
	}

	public PhotoSpecInfoHolder(stPhotoSepcInfo value)
	{
		this.value = value;
	}
}
