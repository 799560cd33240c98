/*
 * Three upload commands, each an int code and a name. They are registered in a static array in
 * construction order, so fromCode and fromName can scan for them.
 */
package FileUpload;

public final class UploadCommand
{

	/**
	 * Sized to the three constants below, and declared first so their constructors can fill it.
	 */
	static private UploadCommand[] VALUES = new UploadCommand[3];

	private String name = new String();

	public static final int CONTROL_CODE = 0;

	public static final int UPLOAD_CODE = 1;

	public static final int PROGRESS_CODE = 2;

	public static final UploadCommand CMD_CONTROL = new UploadCommand(0, CONTROL_CODE, "CMD_CONTROL");

	public static final UploadCommand CMD_UPLOAD = new UploadCommand(1, UPLOAD_CODE, "CMD_UPLOAD");

	public static final UploadCommand CMD_PROGRESS = new UploadCommand(2, PROGRESS_CODE, "CMD_PROGRESS");


	/**
	 * Linear scan by code, e.g. 2 yields CMD_PROGRESS. No match asserts when assertions are
	 * enabled and otherwise returns null.
	 */
	public static UploadCommand fromCode(int code)
	{
		for(int i=0; i<VALUES.length; ++i)
		{
			if(VALUES[i].getCode() == code)
				return VALUES[i];
		}

		assert(false);

		return null;
	}

	public static UploadCommand fromName(String name)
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

	private UploadCommand(int index, int code, String name)
	{
		this.name = name;
		this.code = code;

		VALUES[index] = this;
	}

	private int code;
}
