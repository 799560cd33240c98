/*
 * Holds a single MarkContentBox reference in a public, reassignable field.
 */
package FileUpload;

public final class MarkContentBoxHolder
{
	public MarkContentBox value;

	public MarkContentBoxHolder()
	{
	}

	public MarkContentBoxHolder(MarkContentBox value)
	{
		this.value = value;
	}
}
