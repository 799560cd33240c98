/*
 * Names the kinds of coordinates that stGPS.eType can hold, each wrapping its int wire value;
 * GPS_MARS is 1, and the private constructor means no other kinds can be made.
 */
package LBSClientInterfaceV2;

/**
 * Kinds of coordinates in stGPS.eType; GPS_MARS is the offset ("Mars") kind the map SDK gives.
 */
public final class GPSTYPE
{
	public static final GPSTYPE GPS_MARS = new GPSTYPE(1);

	private final int value;

	private GPSTYPE(int value)
	{
		this.value = value;
	}

	public int value()
	{
		return this.value;
	}
}
