/*
 * Closed set of two comment-audit commands, fail (value 0) and pass (value 1), each pairing an int
 * with a text name. fromValue and fromName find an instance by scanning _values. A miss returns
 * null, or throws AssertionError when assertions are enabled.
 */
package fenvonia;

public final class PhotoAuditCmtCmd {

	/**
	 * Declared above the two constants so the array exists when their constructors store
	 * themselves into it; its length must equal the number of instances.
	 */
	private static PhotoAuditCmtCmd[] _values = new PhotoAuditCmtCmd[2];

	private PhotoAuditCmtCmd(int _index, int _value, String _desc) {
		this.text = _desc;
		this.value = _value;

		_values[_index] = this;
	}

	// 审核不通过
	public static final int failId = 0;
	public static final PhotoAuditCmtCmd fail = new PhotoAuditCmtCmd(failId, 0,
			"PHOTODATA_AUDITCMT_CMD_FAIL");

	// 审核通过
	public static final int passId = 1;
	public static final PhotoAuditCmtCmd pass = new PhotoAuditCmtCmd(passId, 1,
			"PHOTODATA_AUDITCMT_CMD_PASS");

	public static PhotoAuditCmtCmd fromValue(int value) {
		for (int i = 0; i < _values.length; i++) {
			if (_values[i].getValue() == value) {
				return _values[i];
			}
		}
		assert false;
		return null;
	}

	public static PhotoAuditCmtCmd fromName(String name) {
		for (int i = 0; i < _values.length; i++) {
			if (_values[i].toString().equals(name)) {
				return _values[i];
			}
		}
		assert false;
		return null;
	}

	public int getValue() {
		return this.value;
	}

	public String toString() {
		return this.text;
	}

	private String text = new String();

	private int value;
}
