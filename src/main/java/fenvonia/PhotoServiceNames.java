/*
 * String constants naming remote service functions, each grouped with the request and response
 * struct names that go with it, plus the key and prefix strings funcNameKey and servicePrefix. The
 * fields are static but not final, so an assignment anywhere changes what every reader sees.
 */
package fenvonia;

public class PhotoServiceNames {
	public static String funcNameKey = "sFuncName";
	public static String servicePrefix = "phomgr.logic.";

	/* 获取相册列表 */
	public static String getAlbumListFunc = "photodata_get_album_list";
	/**
	 * The Req and Rsp strings use the simple class names of struct types, such as stListAlbumReq,
	 * which the holder classes in this package refer to.
	 */
	public static String listAlbumReqName = "stListAlbumReq";
	public static String listAlbumRspName = "stListAlbumRsp";

	/* 添加一个相册 */
	public static String addAlbumFunc = "photodata_add_album";
	public static String addAlbumReqName = "stAddAlbumReq";
	public static String addAlbumRspName = "stAddAlbumRsp";

	/* 获取相片列表 */
	public static String listPhotoFunc = "photodata_list_photo";
	public static String listPhotoReqName = "stListPhotoReq";
	public static String listPhotoRspName = "stListPhotoRsp";

	/* 更新相册 */
	public static String modifyAlbumFunc = "photodata_modify_album";
	public static String modifyAlbumReqName = "stModifyAlbumReq";
	public static String modifyAlbumRspName = "stModifyAlbumRsp";

	/* 获取相片url */
	public static String photoUrlAdaptFunc = "photodata_photo_url_adapt";
	public static String adaptReqName = "stAdaptReq";
	public static String adaptRspName = "stAdaptRsp";

	/* 删除相册 */
	public static String deleteAlbumFunc = "photodata_delete_album";
	public static String delAlbumReqName = "stDelAlbumReq";
	public static String delAlbumRspName = "stDelAlbumRsp";

	/* 删除相片 */
	public static String deletePhotoFunc = "photodata_delete_photo";
	public static String delPhotoReqName = "stDelPhotoReq";
	public static String delPhotoRspName = "stDelPhotoRsp";

	/* 按区间获取相片列表 */
	public static String getPhotoListFunc = "upp_get_photo_list";
	public static String listPhotoByIndexReqName = "stListPhotoByIndexReq";
	public static String getPhotoListRspName = "stListPhotoRsp";

	/* 获取单张相片 */
	public static String getPhotoFunc = "upp_get_photo";
	public static String getPhotoReqName = "stGetPhotoReq";
	public static String getPhotoRspName = "stGetPhotoRsp";

	/* 批量删除相片 */
	public static String batchDeletePhotoFunc = "upp_batch_delete_photo";
	public static String batchDelPhotoReqName = "stDelPhotoReq";
	public static String batchDelPhotoRspName = "stDelPhotoRsp";

	/* 发布说说 */
	public static String publishMilavioFunc = "publish_milavio";
	public static String publishReqName = "PublishReq";
	public static String publishRspName = "PublishRsp";

	/* 发送相片 */
	public static String sendPhotoFunc = "send_photo";
	public static String sendPhotoReqName = "stSendPhotoReq";
	public static String sendPhotoRspName = "stSendPhotoRsp";

}
