/*
 * Helpers for building JCE-style requests. buildHeader fills a request header with a fixed app id,
 * the platform, the app and OS versions, the device model and a device id. buildUrl joins the
 * common endpoint with an apply name and a command name. buildPacket wraps raw bytes in a packet
 * object. JceConstants holds the apply and command names used for those URL segments, the struct
 * names and the result codes.
 */
package com.tencent.zebra.util.download;

import CommonClientInterface.stReqComm;
import CommonClientInterface.stReqHeader;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.log.FileLogger;

public final class JceUtils {

    private static final String TAG = "JceUtils";

    /**
     * Never returns null, because the header is created before the try block. If anything inside
     * throws, the error is logged and the header comes back with whatever fields were set before
     * the failure.
     */
    public static stReqHeader buildHeader(String apply, String cmd, String version,
            String uin) {
        stReqHeader header = new stReqHeader();
        try {
            stReqComm comm = new stReqComm();
            comm.iAppId = 1005;
            comm.iPlat = JceConstants.PLAT_ANDROID;
            // String.valueOf on a null String gives "null", so a null version is sent as the text
            // "null".
            comm.sAppVersion = String.valueOf(version);
            String devicePlatform = android.os.Build.VERSION.RELEASE;
            // A null or empty OS release, device model or uin is replaced by "-1", so none of
            // these header fields is left empty.
            devicePlatform = TextUtils.isEmpty(devicePlatform) ? "-1" : devicePlatform;
            comm.sOSVersion = devicePlatform;
            String deviceName = android.os.Build.MODEL;
            deviceName = TextUtils.isEmpty(deviceName) ? "-1" : deviceName;
            comm.sDeviceName = deviceName;
            // The caller's uin is used as the device id.
            String deviceId = uin;
            deviceId = TextUtils.isEmpty(deviceId) ? "-1" : deviceId;
            comm.sDeviceID = deviceId;
            header.reqComm = comm;
            header.sApply = apply;
            header.sCmd = cmd;
        } catch (Exception e) {
            FileLogger.error(TAG, "buildHeader got error. ", e);
        }
        return header;
    }

    /**
     * Example: apply "LBS" with cmd "GetWeather" gives JCE_COMMON_URL + "/LBS/GetWeather". The
     * debug log prints the two parts separately and does not show the final URL.
     */
    public static String buildUrl(String apply, String cmd) {
        Log.d("DEVUSER", "apply: " + AddressUtil.JCE_COMMON_URL + "/"
                + apply + "; " + "cmd: " + cmd);
        return AddressUtil.JCE_COMMON_URL + "/" + apply + "/" + cmd;
    }

    /**
     * Creates a new instance and calls a("UTF-8") on it through a cast to c, then calls a(bytes).
     * The same instance is returned.
     */
    public static com.qq.a.a.f buildPacket(byte[] bytes) {
        com.qq.a.a.f packet = new com.qq.a.a.f();
        ((com.qq.a.a.c) packet).a("UTF-8");
        packet.a(bytes);
        return packet;
    }

    public static final class JceConstants {
        /**
         * Apply names, used as the first path segment in buildUrl.
         */
        public static final String DATA_COLLECTION_APPLY = "dataCollection";

        public static final String LBS_APPLY = "LBS";
        public static final String OIDB_APPLY = "OIDB";
        public static final String WATERMARK_DB_APPLY = "WatermarkDB";

        /**
         * Command names, used as the second path segment in buildUrl.
         */
        public static final String GET_WMXJ_APK_CMD = "GetWmxjApk";

        public static final String UPLOAD_DATA_CMD = "uploadData";
        public static final String UPLOAD_DATA_COMPRESS_CMD = "uploadDataCompress";

        public static final String GET_POI_INFO_CMD = "GetPoiInfo";

        public static final String GET_WEATHER_CMD = "GetWeather";

        public static final String GET_LBS_COMBIN_CMD = "GetLBSCombin";
        public static final String GET_LBS_COMBIN_CMD_ALT = "GetLBSCombin";
        public static final String ADD_POI_TRACE_CMD = "AddPoiTrace";
        public static final String GET_SIMPLE_PROFILES_CMD = "GetSimpleProfiles";
        public static final String GET_FACE_URL_CMD = "GetFaceUrl";
        public static final String VERIFY_BLACK_LIST_CMD = "VerifyBlackList";

        public static final String WMDB_COMBIN_CMD = "WMDBCombin";
        public static final String WMDB_COMBIN_COMPRESS_CMD = "WMDBCombinCompress";
        public static final String WMDB_ANDROID_PUSH_CMD = "WMDBAndroidPush";

        public static final String GET_PIC_URL_BY_KEYS_CMD = "GetPicUrlByKeys";

        /**
         * Written into stReqComm.iPlat by buildHeader.
         */
        public static final int PLAT_ANDROID = 1;

        public static final String PLATFORM_NAME = "Android";

        /**
         * Struct names for request and response headers and bodies, given as plain strings.
         */
        public static final String REQ_HEADER_NAME = "stReqHeader";

        public static final String RSP_HEADER_NAME = "stRspHeader";

        public static final String DATA_COLLECTION_REQ_NAME = "stDataCollectionReq";

        public static final String WMDB_COMBIN_REQ_NAME = "stWMDBCombinReq";
        public static final String WMDB_COMBIN_RSP_NAME = "stWMDBCombinRsp";

        public static final String WMDB_ANDROID_PUSH_REQ_NAME = "stWMDBAndroidPushReq";
        public static final String WMDB_ANDROID_PUSH_RSP_NAME = "stWMDBAndroidPushRsp";

        public static final String GET_POI_INFO_REQ_NAME = "stGetPoiInfoReq";

        public static final String WEATHER_REQ_NAME = "stGetWeatherReq";
        public static final String WEATHER_RSP_NAME = "stGetWeatherRsp";

        public static final String LBS_COMBIN_REQ_NAME = "stGetLbsCombinReq";
        public static final String ADD_POI_TRACE_REQ_NAME = "stAddPoiTraceReq";
        public static final String VERIFY_BLACK_LIST_REQ_NAME = "stVerifyBlackListReq";

        public static final String PIC_URL_BY_KEYS_REQ_NAME = "stGetPicUrlByKeysReq";
        public static final String PIC_URL_BY_KEYS_RSP_NAME = "stGetPicUrlByKeysRsp";

        public static final String UTF8_CHARSET = "UTF-8";

        /**
         * Result codes: 0 means success, and the negative values mean a general failure (-1) or a
         * timeout (-2).
         */
        public static final int RESULT_FAILED = -1;
        public static final int RESULT_OK = 0;
        public static final int RESULT_TIMEOUT = -2;
    }

}
