/*
 * Command codes for photo, album and comment requests, kept both as int constants and as PhotoCmd
 * instances that pair each code with a text name. Each constructor call registers its instance in
 * _values at a given slot, and lookup by code (fromValue) or by name (fromName) is a linear scan
 * over all 18 slots. Slot index and code differ: slot 10 holds code 16, and slot 0 holds 257.
 */
package fenvonia;

public final class PhotoCmd {
	/*相册操作命令*/
	public final static int listPhotoValue = 1; /*拉取相片列表*/
	public final static int listRctPhotoValue = 2; /*拉取最新的相片列表*/
	public final static int listAlbumValue = 3; /*拉取相册列表*/
	public final static int uploadPhotoValue = 4; /*上传照片*/
	public final static int uploadFinishValue = 5; /*上传照片完成*/
	public final static int addAlbumValue = 6; /*添加相册*/
	public final static int modifyAlbumValue = 7; /*修改相册*/
	public final static int delAlbumValue = 8; /*删除相册*/
	public final static int delPhotoValue = 9; /*删除照片*/

	/*请求相片评论操作*/
	public final static int listPhotoCmtValue = 16; /*拉取相片评论*/
	public final static int addPhotoCmtValue = 17; /*添加一条相片评论*/
	public final static int addPhotoReplyValue = 18; /*添加一条相片评论回复*/
	public final static int delPhotoCmtValue = 19; /*删除一条相片评论*/
	public final static int delPhotoReplyValue = 20; /*删除一条相片评论回复*/
	public final static int listPhotoByOneValue = 21; /*拉取单张照片*/
	public final static int auditCmtValue = 22; /*相片评论审核*/
	
	/*Domain2Ip*/
	public final static int domain2IpValue = 256; /*获取DNS*/
	
	public final static int mainValue=257;//主页

	/**
	 * Example: fromValue(16) passes slots 0 to 9, which hold codes 257 and 1 to 9, and returns
	 * listPhotoCmtCmd at slot 10. An unlisted code such as 10 matches nothing and returns null, or
	 * throws AssertionError when assertions are enabled.
	 */
	public static PhotoCmd fromValue(int value) {
		for (int i = 0; i < _values.length; i++) {
			if (_values[i].getValue() == value) {
				return _values[i];
			}
		}
		assert false;
		return null;
	}

	/**
	 * Matches the exact, case-sensitive text given to the constructor, so
	 * "PHOTODATA_CMD_LISTALBUM" gives listAlbumCmd; a null name matches nothing.
	 */
	public static PhotoCmd fromName(String name) {
		for (int i = 0; i < _values.length; i++) {
			if (_values[i].toString().equals(name)) {
				return _values[i];
			}
		}
		assert false;
		return null;
	}

	public int getValue() {
		return this.code;
	}

	public String toString() {
		return this.name;
	}

	private String name = new String();
	private int code;

	/**
	 * Stores itself into _values[_index]; an index at or above the array length makes class
	 * initialization fail with ArrayIndexOutOfBoundsException.
	 */
	private PhotoCmd(int _index, int _code, String _name) {
		this.name = _name;
		this.code = _code;

		_values[_index] = this;
	}

	/**
	 * Sized to the 18 instances below, slots 0 to 17. It must be declared before them because
	 * static initializers run in textual order, and any slot left unfilled would make the lookup
	 * scans fail on a null entry.
	 */
	private static PhotoCmd[] _values = new PhotoCmd[18];
    /*相册操作命令*/
	public final static PhotoCmd mainCmd = new PhotoCmd(0,257,"PHOTODATA_CMD_MAIN");//主页
	
	public final static PhotoCmd listPhotoCmd = new PhotoCmd(1,listPhotoValue,"PHOTODATA_CMD_LISTPHOTO");//拉取相片列表
	public final static PhotoCmd listRctPhotoCmd= new PhotoCmd(2,listRctPhotoValue,"PHOTODATA_CMD_LISTRCTPHOTO");//拉取最新的相片列表 
	public final static PhotoCmd listAlbumCmd= new PhotoCmd(3,listAlbumValue,"PHOTODATA_CMD_LISTALBUM");//拉取相册列表 
	public final static PhotoCmd uploadPhotoCmd = new PhotoCmd(4,uploadPhotoValue,"PHOTODATA_CMD_UPLOADPHOTO");//上传照片 
	public final static PhotoCmd uploadFinishCmd= new PhotoCmd(5,uploadFinishValue,"PHOTODATA_CMD_UPLOADFINISH");//上传照片完成 
	public final static PhotoCmd addAlbumCmd= new PhotoCmd(6,addAlbumValue,"PHOTODATA_CMD_ADDALBUM"); //添加相册 
	public final static PhotoCmd modifyAlbumCmd= new PhotoCmd(7,modifyAlbumValue,"PHOTODATA_CMD_MODIFYALBUM");//修改相册 
	public final static PhotoCmd delAlbumCmd= new PhotoCmd(8,delAlbumValue,"PHOTODATA_CMD_DELALBUM");//删除相册 
	public final static PhotoCmd delPhotoCmd= new PhotoCmd(9,delPhotoValue,"PHOTODATA_CMD_DELPHOTO");//删除照片
    /*请求相片评论操作*/
	public final static PhotoCmd listPhotoCmtCmd= new PhotoCmd(10,listPhotoCmtValue,"PHOTODATA_CMD_LISTPHOTOCMT");//拉取相片评论
	public final static PhotoCmd addPhotoCmtCmd= new PhotoCmd(11,addPhotoCmtValue,"PHOTODATA_CMD_ADDPHOTOCMT");//添加一条相片评论 
	public final static PhotoCmd addPhotoReplyCmd= new PhotoCmd(12,addPhotoReplyValue,"PHOTODATA_CMD_ADDPHOTOREPLY");//添加一条相片评论回复 
	public final static PhotoCmd delPhotoCmtCmd= new PhotoCmd(13,delPhotoCmtValue,"PHOTODATA_CMD_DELPHOTOCMT");//删除一条相片评论 
	public final static PhotoCmd delPhotoReplyCmd= new PhotoCmd(14,delPhotoReplyValue,"PHOTODATA_CMD_DELPHOTODEPLY");//删除一条相片评论回复
	public final static PhotoCmd listPhotoByOneCmd= new PhotoCmd(15,listPhotoByOneValue,"PHOTODATA_CMD_LISTPHOTOBYONE");//拉取单张照片
	public final static PhotoCmd auditCmtCmd= new PhotoCmd(16,auditCmtValue,"PHOTODATA_CMD_AUDITCMT");//相片评论审核
	/*Domain2Ip*/
	public final static PhotoCmd domain2IpCmd= new PhotoCmd(17,256,"PHOTODATA_CMD_DOMAIN2IP");//获取DNS      
}
