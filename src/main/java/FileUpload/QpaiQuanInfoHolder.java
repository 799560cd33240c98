/*
 * Holds a single QpaiQuanInfo reference in a public, reassignable field.
 */
package FileUpload;

public final class QpaiQuanInfoHolder
{
	public QpaiQuanInfo value;

	public QpaiQuanInfoHolder()
	{
	}

	public QpaiQuanInfoHolder(QpaiQuanInfo value)
	{
		this.value = value;
	}
}
