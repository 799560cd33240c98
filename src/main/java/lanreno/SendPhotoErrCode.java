/*
 * Enum-like error codes. Each instance stores itself in VALUES at the index it is given as it is
 * built, and fromValue and fromName scan that array by number or by the description string that
 * toString returns. Only SUCCESS exists, with value 0 at index 0.
 */
package lanreno;

/**
 * 错误号
 */
public final class SendPhotoErrCode {
	public static final int SUCCESS_VALUE = 0x0;
	// 必须先于实例初始化，构造函数会登记到此数组
	private static SendPhotoErrCode[] VALUES = new SendPhotoErrCode[1];
	public static final SendPhotoErrCode SUCCESS = new SendPhotoErrCode(0,0, "LANRENO_ERR_SUCCESS");

	// 根据值查找实例
	public static SendPhotoErrCode fromValue(int value) {
		for (int i = 0; i < VALUES.length; i++) {
			if (VALUES[i].getValue() == value)
				return VALUES[i];
		}
		assert false;
		return null;
	}
	// 根据名称查找实例
	public static SendPhotoErrCode fromName(String name) {
		for (int i = 0; i < VALUES.length; i++) {
			if (VALUES[i].toString().equals(name))
				return VALUES[i];
		}
		assert false;
		return null;
	}

	/**
	 * index picks the VALUES slot and must be below the array length, which is one, so a new code
	 * needs a larger array and an unused index.
	 */
	private SendPhotoErrCode(int index, int value, String description) {
		this.description = description;
		this.value = value;
		VALUES[index] = this;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return description;
	}

	/**
	 * This empty string is always replaced, because field initializers run before the constructor
	 * body assigns description.
	 */
	private String description = new String();
	private int value;
};
