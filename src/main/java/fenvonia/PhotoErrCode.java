/*
 * Result codes for photo service replies, held both as int constants and as PhotoErrCode instances
 * pairing each code with a text name. The constants fall into ranges: 0 is success, -100xx covers
 * request and input checks, -102xx and -103xx access and comment rules, -110xx back-end call
 * failures, and -30000 internal use. Each instance registers itself in _values, where fromValue
 * and fromName find it by linear scan.
 */
package fenvonia;

public final class PhotoErrCode {
	/*返回错误码*/
	public final static int successCode = 0; /*返回成功*/

	/**
	 * Every code other than successCode is negative, and no two constants share a value, so
	 * fromValue finds at most one match.
	 */
	public final static int paramErrorCode = -10000; /*参数错误*/
	public final static int notLoginCode = -10001; /*未登陆*/
	public final static int hitTianwangCode = -10002; /*天网拦截*/
	public final static int hitChuanlianCode = -10003; /*传链拦截*/
	public final static int parsePhotoCode = -10004; /*解析图片错误*/
	public final static int dirtyWordCode = -10005; /*脏字库*/

	public final static int qzoneRightDenyCode = -10200; /*空间权限拒绝*/
	public final static int qzoneDisbandCode = -10202; /*空间被停用*/

	public final static int privateAlbumDenyCode = -10300; /*访问私密权限拒绝*/
	public final static int friendAlbumDenyCode = -10301; /*访问好友可见相册权限拒绝*/
	public final static int qaAlbumDenyCode = -10302; /*问题权限相册拒绝*/
	public final static int passwdAlbumDenyCode = -10303; /*密码权限相册密码拒绝*/
	public final static int frozenAlbumCode = -10304; /*冻结相册*/
	public final static int pyheadAlbumCode = -10305; /*PYHEAD相册拒绝*/
	public final static int qzoneAppAlbumCode = -10306; /*空间应用相册拒绝*/
	public final static int userNotExistCode = -10307; /*用户不存在*/
	public final static int albumNotExistCode = -10308; /*相册不存在*/
	public final static int commentNoRightCode = -10309; /*该用户不允许评论*/
	public final static int cmtPolicyDenyCode = -10310; /*评论策略拒绝*/
	public final static int cmtPolicyDenyFoCode = -10311; /*评论策略拒绝（FO）*/

	public final static int cmtWaitAuditCode = -10312; /*评论被拦截，等待审核*/
	public final static int cmtNotExistCode = -10313; /*该评论/回复不存在*/
	public final static int replyRoleLimitCode = -10314; /*不允许该角色代表相册作者回复*/

	public final static int psaInitCode = -11000; /*PSA 初始化*/
	public final static int psaCode = -11001; /*PSA 内部错误*/
	public final static int cmtCode = -11002; /*评论错误*/
	public final static int verifyFriendCode = -11003; /*好友验证错误*/
	public final static int getPsaRouteCode = -11004; /*获取路由信息错误*/

	public final static int cmtAuditCode = -11005; /*评论审核错误*/

	public final static int sysCode = -30000; /*系统专用出错码（内部使用）*/

	/**
	 * Example: fromValue(-10308) scans slots 0 to 16 and returns albumNotExistErr at slot 17. A
	 * code with no instance, such as -10201, returns null, or throws AssertionError when
	 * assertions are enabled.
	 */
	public static PhotoErrCode fromValue(int value) {
		for (int i = 0; i < _values.length; i++) {
			if (_values[i].getValue() == value) {
				return _values[i];
			}
		}
		assert false;
		return null;
	}

	/**
	 * Compares against the exact text given to the constructor, so fromName("PHOTODATA_ERR_PSA")
	 * returns psaErr, while a lowercase or unknown name returns null.
	 */
	public static PhotoErrCode fromName(String name) {
		for (int i = 0; i < _values.length; i++) {
			if (_values[i].toString().equals(name)) {
				return _values[i];
			}
		}
		assert false;
		return null;
	}

	/**
	 * Returns the numeric code, for example -10000 for paramErr, not the slot index.
	 */
	public int getValue() {
		return this.code;
	}

	public String toString() {
		return this.text;
	}

	private String text = new String();

	private int code;

	/**
	 * Registers the new instance at _values[_index]; the constants below fill every slot from 0 to
	 * 30 exactly once, so the lookup loops never meet null.
	 */
	private PhotoErrCode(int _index, int _code, String _text) {
		this.text = _text;
		this.code =_code;

		_values[_index] = this;
	}

	/**
	 * Sized to exactly 31 instances and declared before the constants because static initializers
	 * run in textual order. Adding a code means raising this length and using the next free slot,
	 * 31.
	 */
	private static PhotoErrCode[] _values = new PhotoErrCode[31];

	/**
	 * Slot order follows the int constants above, from successCode at slot 0 to sysCode at slot
	 * 30.
	 */
	public final static PhotoErrCode successErr = new PhotoErrCode(0, successCode,
			"PHOTODATA_ERR_SUCCESS");

	public final static PhotoErrCode paramErr = new PhotoErrCode(1, paramErrorCode,
			"PHOTODATA_ERR_PARAM_ERROR");

	public final static PhotoErrCode notLoginErr = new PhotoErrCode(2, notLoginCode,
			"PHOTODATA_ERR_NOT_LOGIN");

	public final static PhotoErrCode hitTianwangErr = new PhotoErrCode(3, hitTianwangCode,
			"PHOTODATA_ERR_HIT_TIANWANG");

	public final static PhotoErrCode hitChuanlianErr = new PhotoErrCode(4, hitChuanlianCode,
			"PHOTODATA_ERR_HIT_CHUANLIAN");

	public final static PhotoErrCode parsePhotoErr = new PhotoErrCode(5, parsePhotoCode,
			"PHOTODATA_ERR_PARSE_PHOTO");

	public final static PhotoErrCode dirtyWordErr = new PhotoErrCode(6, dirtyWordCode,
			"PHOTODATA_ERR_DIRTY_WORD");

	public final static PhotoErrCode qzoneRightDenyErr = new PhotoErrCode(7, qzoneRightDenyCode,
			"PHOTODATA_ERR_QZONE_RIGHT_DENY");

	public final static PhotoErrCode qzoneDisbandErr = new PhotoErrCode(8, qzoneDisbandCode,
			"PHOTODATA_ERR_QZONE_DISBAND");

	public final static PhotoErrCode privateAlbumDenyErr = new PhotoErrCode(9,
			privateAlbumDenyCode, "PHOTODATA_ERR_PRIVATE_ALBUM_DENY");

	public final static PhotoErrCode friendAlbumDenyErr = new PhotoErrCode(10, friendAlbumDenyCode,
			"PHOTODATA_ERR_FRIEND_ALBUM_DENY");

	public final static PhotoErrCode qaAlbumDenyErr = new PhotoErrCode(11, qaAlbumDenyCode,
			"PHOTODATA_ERR_QA_ALBUM_DENY");

	public final static PhotoErrCode passwdAlbumDenyErr = new PhotoErrCode(12, passwdAlbumDenyCode,
			"PHOTODATA_ERR_PASSWD_ALBUM_DENY");

	public final static PhotoErrCode frozenAlbumErr = new PhotoErrCode(13, frozenAlbumCode,
			"PHOTODATA_ERR_FROZEN_ALBUM");

	public final static PhotoErrCode pyheadAlbumErr = new PhotoErrCode(14, pyheadAlbumCode,
			"PHOTODATA_ERR_PYHEAD_ALBUM");

	public final static PhotoErrCode qzoneAppAlbumErr = new PhotoErrCode(15, qzoneAppAlbumCode,
			"PHOTODATA_ERR_QZONEAPP_ALBUM");

	public final static PhotoErrCode userNotExistErr = new PhotoErrCode(16, userNotExistCode,
			"PHOTODATA_ERR_USER_NOT_EXIST");

	public final static PhotoErrCode albumNotExistErr = new PhotoErrCode(17, albumNotExistCode,
			"PHOTODATA_ERR_ALBUM_NOT_EXIST");

	public final static PhotoErrCode commentNoRightErr = new PhotoErrCode(18, commentNoRightCode,
			"PHOTODATA_ERR_COMMENT_NO_RIGHT");

	public final static PhotoErrCode cmtPolicyDenyErr = new PhotoErrCode(19, cmtPolicyDenyCode,
			"PHOTODATA_ERR_CMT_POLICY_DENY");

	public final static PhotoErrCode cmtPolicyDenyFoErr = new PhotoErrCode(20, cmtPolicyDenyFoCode,
			"PHOTODATA_ERR_CMT_POLICY_DENY_FO");

	public final static PhotoErrCode cmtWaitAuditErr = new PhotoErrCode(21, cmtWaitAuditCode,
			"PHOTODATA_ERR_CMT_WAIT_AUDIT");

	public final static PhotoErrCode cmtNotExistErr = new PhotoErrCode(22, cmtNotExistCode,
			"PHOTODATA_ERR_CMT_NOT_EXIST");

	public final static PhotoErrCode replyRoleLimitErr = new PhotoErrCode(23, replyRoleLimitCode,
			"PHOTODATA_ERR_REPLY_ROLE_LIMIT");

	/**
	 * Slots 24 to 29 hold the back-end failures, with codes -11000 to -11005, one apart.
	 */
	public final static PhotoErrCode psaInitErr = new PhotoErrCode(24, psaInitCode,
			"PHOTODATA_ERR_PSA_INIT");

	public final static PhotoErrCode psaErr = new PhotoErrCode(25, psaCode, "PHOTODATA_ERR_PSA");

	public final static PhotoErrCode cmtErr = new PhotoErrCode(26, cmtCode, "PHOTODATA_ERR_CMT");

	public final static PhotoErrCode verifyFriendErr = new PhotoErrCode(27, verifyFriendCode,
			"PHOTODATA_ERR_VERIFY_FRIEND");

	public final static PhotoErrCode getPsaRouteErr = new PhotoErrCode(28, getPsaRouteCode,
			"PHOTODATA_ERR_GET_PSA_ROUTE");

	public final static PhotoErrCode cmtAuditErr = new PhotoErrCode(29, cmtAuditCode,
			"PHOTODATA_ERR_CMTAUDIT");

	/**
	 * Last slot; sysCode -30000 sits well outside the other ranges.
	 */
	public final static PhotoErrCode sysErr = new PhotoErrCode(30, sysCode, "PHOTODATA_ERR_SYS");

}
