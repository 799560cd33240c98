/*
 * Fixed set of six upload types, each pairing an int code with a display name. Every instance
 * registers itself in a static array, so fromCode and fromName can find it by a linear scan.
 */
package FileUpload;

public final class QzoneUploadType
{

	/**
	 * Declared before the constants so it exists when their constructors store into it. Its size
	 * must match the six constants: a larger array leaves null slots that the lookups dereference,
	 * and a smaller one fails during class initialisation.
	 */
	static private QzoneUploadType[] VALUES = new QzoneUploadType[6];

	private String name = new String();

	public static final int PIC_QZONE_CODE = 0;

	public static final int VIDEO_QZONE_CODE = 1;

	public static final int SOUND_QZONE_CODE = 2;

	public static final int QZONE_HEAD_CODE = 3;

	public static final int UPP_CODE = 4;

	public static final int PHOTO_DESK_CODE = 5;

	public static final QzoneUploadType PIC_QZONE = new QzoneUploadType(0, PIC_QZONE_CODE, "PIC_QZONE_TYPE");

	public static final QzoneUploadType VIDEO_QZONE = new QzoneUploadType(1, VIDEO_QZONE_CODE, "VIDEO_QZONE_TYPE");

	public static final QzoneUploadType SOUND_QZONE = new QzoneUploadType(2, SOUND_QZONE_CODE, "SOUND_QZONE_TYPE");

	public static final QzoneUploadType QZONE_HEAD = new QzoneUploadType(3, QZONE_HEAD_CODE, "QZONE_HEAD_TYPE");

	public static final QzoneUploadType UPP = new QzoneUploadType(4, UPP_CODE, "UPP_TYPE");

	public static final QzoneUploadType PHOTO_DESK = new QzoneUploadType(5, PHOTO_DESK_CODE, "PHOTO_DESK_TYPE");


	/**
	 * Returns the first entry whose code matches, e.g. 4 gives UPP. An unknown code trips the
	 * assert when assertions are enabled and otherwise yields null.
	 */
	public static QzoneUploadType fromCode(int code)
	{
		for(int i=0; i<VALUES.length; ++i)
		{
			if(VALUES[i].getCode() == code)
				return VALUES[i];
		}

		assert(false);

		return null;
	}

	/**
	 * Matches against toString, so names carry the _TYPE suffix: "UPP_TYPE" finds UPP, but "UPP"
	 * does not.
	 */
	public static QzoneUploadType fromName(String name)
	{
		for(int i=0; i<VALUES.length; ++i)
		{
			if(VALUES[i].toString().equals(name))
				return VALUES[i];
		}

		assert(false);

		return null;
	}

	public int getCode()
	{
		return code;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * index picks the VALUES slot and equals code for each constant here.
	 */
	private QzoneUploadType(int index, int code, String name)
	{
		this.name = name;
		this.code = code;

		VALUES[index] = this;
	}

	private int code;
}
