/*
 * Holds a single SvcRequestHead reference in a public, reassignable field.
 */
package FileUpload;

public final class SvcRequestHeadHolder
{
	public SvcRequestHead value;

	public SvcRequestHeadHolder()
	{
	}

	public SvcRequestHeadHolder(SvcRequestHead value)
	{
		this.value = value;
	}
}
