package com.tencent.zebra.util;

/**
 * Addresses of the servers the helpers talk to. They are plain fields so that a setting (or a
 * test) can point them at another host, such as a server on this machine.
 */
public class AddressUtil {

    /** JCE requests go to JCE_COMMON_URL/apply/cmd. */
    public static String JCE_COMMON_URL = "http://203.0.113.10/jce";

    /** Network-quality reports. */
    public static String MM_REPORT_URL = "http://203.0.113.10/mmreport";

    /** Share timing reports, one address per direction. */
    public static String JP_REPORT_UP_URL = "http://203.0.113.10/jpreport/up";
    public static String JP_REPORT_DOWN_URL = "http://203.0.113.10/jpreport/down";

    /** XML feedback and push polling (ProtocolXmlFeedback, ProtocolXmlPush). */
    public static String FEEDBACK_URL = "http://api.service.example/fcgi-bin/feedback";
    public static String PUSH_URL = "http://api.service.example/fcgi-bin/getpush";

    /** Online watermark resources are fetched from RES_SERVER_URL/path. */
    public static String RES_SERVER_URL = "http://203.0.113.10/res";

    /** The sticker store's pages: STORE_URL/single.html and STORE_URL/double.html. */
    public static String STORE_URL = "http://tips.example/store";

    /** Theme configuration: the IMEI is posted, the answer is XML. */
    public static String CONFIGURATION_URL = "http://203.0.113.10/fcgi-bin/configuration";

    /** App-update check: the version fields are posted as a form, the answer is JSON. */
    public static String UPDATE_URL = "http://203.0.113.10/onlineupdate/update.php";
}
