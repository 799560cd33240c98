/*
 * Holds a single SvcResponsePacket reference in a public, reassignable field.
 */
package FileUpload;

public final class SvcResponsePacketHolder
{
	public SvcResponsePacket value;

	public SvcResponsePacketHolder()
	{
	}

	public SvcResponsePacketHolder(SvcResponsePacket value)
	{
		this.value = value;
	}
}
