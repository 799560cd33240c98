/*
 * Collects usage entries on a background HandlerThread and keeps them in a synchronized list,
 * saved as JSON in SharedPreferences. It uploads them in batches of at most 30. report() queues
 * each entry to the report thread, where reportSync() stamps device, network, country and language
 * fields on it and saves the list. A caller checks canStartReport() and then calls sendReport(),
 * which cuts a batch into mUploadData, builds the request bytes and posts the HTTP task back to
 * the report thread. The listener turns each answer into a message on mHandler, which clears the
 * batch and sends the next one, or restores it and retries once; init() must run before all of
 * this.
 */
package com.tencent.zebra.util.report;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import DCClientInterface.stDataCollectionReq;
import DCClientInterface.stDataPackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.qq.a.a.c;
import com.qq.a.a.f;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.zebra.util.DeviceInfoUtil;
import com.tencent.zebra.util.JsonUtils;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.JceUtils;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.log.FileLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Eager singleton reached through getInstance(); it still needs init(Context) before anything that
 * touches prefs or the report thread.
 */
public class DataReport {

    private static final String TAG = DataReport.class.getSimpleName();

    private Context mContext;

    /**
     * Set by init; it holds the stored entries, the UUID and the saved country.
     */
    private SharedPreferences mPrefs;

    private static final String KEY_DATA_REPORT = "data_report";

    /**
     * Entries waiting for upload; init replaces this empty list with whatever readData recovers.
     * Most changes happen under mDataLock and are followed by saveData, so the prefs copy tracks
     * the list.
     */
    private List<ReportInfo> mStoredData = Collections.synchronizedList(new ArrayList<ReportInfo>());

    /**
     * Batch being uploaded now; null or empty means nothing is outstanding, which canStartReport
     * treats as permission to send.
     */
    private List<ReportInfo> mUploadData = null;

    /** The batch whose request runs now on the report thread, so its answer names that batch. */
    private List<ReportInfo> mRespondingBatch = null;

    /**
     * Uptime when sendReport last cut a batch. Uptime stops during deep sleep, so the two-minute
     * timeout counts only awake time.
     */
    private long mLastReportTime = SystemClock.uptimeMillis();

    /**
     * How many extra sends a failure triggers before the handler gives up and resets its counter.
     */
    private static final int RETRY_NUM_WHEN_FAIL = 1;

    /**
     * Values stamped on entries by reportSync; "-1" stays until init or a setter replaces them.
     */
    private String mCamera = "-1";
    private String mFlashlight = "-1";
    private String mResolution = "-1";
    private String mMarket = "-1";
    private String mVersionName = "-1";
    private String mDevId = "-1";
    private String mLaunchMode = "1";
    private String mlaungage = "-1";

    /**
     * The only message code ReportThread's handler acts on.
     */
    private static final int MSG_REPORT = 1;
    /**
     * Static, so repeated init calls reuse one thread.
     */
    private static ReportThread mReportThread;

    /**
     * Static lock guarding mStoredData and mUploadData swaps made by the report thread, the
     * handler and callers of sendReport.
     */
    private static final Object mDataLock = new Object();

    private static DataReport instance = new DataReport();

    /**
     * Cap on entries per upload; with 45 stored, the batch takes 30 and leaves 15.
     */
    private static final int MAX_REPORT_ENTRY_NUM = 30;

    /**
     * Message codes for mHandler, sent through sendMsg.
     */
    private static final int CODE_UPLOAD_SUCCESS = 1;
    private static final int CODE_UPLOAD_FAIL = 2;

    public static DataReport getInstance() {
        return instance;
    }

    /**
     * The thread's handler exists only after its looper is prepared, so posts made right after the
     * first init can be dropped by the null check in ReportThread.post.
     */
    public void init(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(
                "data_mgr_prefs", Context.MODE_PRIVATE);

        initBaseData();

        // Entries saved by an earlier run load before the thread starts, so the first queued
        // report appends to them.
        mStoredData = readData();

        if (mReportThread == null) {
            mReportThread = new ReportThread();
            mReportThread.start();
        }
    }


    /**
     * Runs the save on the report thread, so it follows any reportSync already queued there.
     */
    public void save() {
        mReportThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mDataLock) {
                    saveData();
                }
            }
        });
    }

    /**
     * Synchronized on the instance like sendReport, so the handler's check-then-send cannot
     * interleave with an outside caller's. Example: a batch cut at uptime 10,000 ms and checked at
     * 131,000 ms gives 121,000 > 120,000, so it is restored and true is returned.
     */
    public synchronized boolean canStartReport() {
        boolean canReport = false;

        if (mUploadData == null || mUploadData.isEmpty()) {
            canReport = true;
        } else {
            long now = SystemClock.uptimeMillis();
            // Upload data pending for more than two minutes is put back into the stored data.
            if (now - mLastReportTime > 120 * 1000) {
                restoreUploadData();
                canReport = true;
            } else {
                canReport = false;
            }
        }

        return canReport;
    }

    /**
     * Callers are expected to check canStartReport first, because this replaces mUploadData
     * without restoring it. An empty store returns before touching anything.
     */
    public synchronized void sendReport() {
        try {
            FileLogger.verbose(TAG, "---------- sendReport");

            if (mStoredData.isEmpty()) {
                FileLogger.error(TAG, "---------- mStoredData is empty");
                return;
            }

            int dataSize = mStoredData.size();
            FileLogger.debug(TAG, "origin dataSize = " + dataSize);

            mUploadData = new ArrayList<ReportInfo>();

            synchronized (mDataLock) {
                // Over the cap, the first 30 go out and the rest stay; 30 or fewer takes
                // everything.
                if (dataSize > MAX_REPORT_ENTRY_NUM) {
                    mUploadData = new ArrayList<ReportInfo>(mStoredData
                            .subList(0, MAX_REPORT_ENTRY_NUM));
                    mStoredData = mStoredData.subList(MAX_REPORT_ENTRY_NUM,
                            dataSize);
                } else {
                    mUploadData = new ArrayList<ReportInfo>(mStoredData);
                    mStoredData.clear();
                }
                int sendSize = mUploadData.size();
                FileLogger.debug(TAG, "upload dataSize = " + sendSize);

                // The trimmed store is saved at once, so entries now in the batch are not loaded
                // again from prefs on the next start; if the upload fails they come back through
                // restoreUploadData.
                saveData();

                // Starts the two-minute window that canStartReport measures.
                mLastReportTime = SystemClock.uptimeMillis();
            }
            
            try {
                // Built outside mDataLock. A null result means encoding threw; it is reported as a
                // failure so the handler restores the batch.
                byte[] reportData = buildReportData(mUploadData);

                if (reportData == null) {
                    sendMsg(CODE_UPLOAD_FAIL);
                } else {
                    int reportDataLength = reportData.length;
                    FileLogger.debug(TAG, "sendReport(), reportData origin length = " + reportDataLength);
                    FileLogger.debug(TAG, "sendReport(), reportData compressed length = " + reportDataLength);
                    Log.i("datareport","reportdata "+new String(reportData));
                    // Captured here because mUploadData can be replaced before the posted task
                    // runs.
                    final List<ReportInfo> batch = mUploadData;
                    final HttpRequestTask task = new HttpRequestTask(JceUtils.buildUrl(JceUtils.JceConstants.DATA_COLLECTION_APPLY, JceUtils.JceConstants.UPLOAD_DATA_CMD), listener, reportData);
                    // The network call runs on the report thread, not on the caller's thread.
                    mReportThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Requests run one at a time on this thread, so the answer is batch's.
                            mRespondingBatch = batch;
                            task.run();
                        }
                    });
                }
            } catch (Exception e) {
                sendMsg(CODE_UPLOAD_FAIL);
                Log.i("datareport","fail");
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags the message with the batch whose request is running, so the success branch can ignore
     * answers for a batch that was already restored.
     */
    private void sendMsg(int code) {
        if (mHandler != null) {
            mHandler.obtainMessage(code, mRespondingBatch).sendToTarget();
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * loads this class.
     */
    private Handler mHandler = new Handler() {

        // Lives in the handler, so it counts across batches until a success on an empty store or a
        // second failure resets it.
        private int retryCount = 0;

        public void handleMessage(android.os.Message msg) {
            // On success the batch is dropped only if it is still the outstanding one. The next
            // batch is sent if entries remain; an empty store resets the retry counter.
            if (msg.what == CODE_UPLOAD_SUCCESS) {
                Log.d(TAG, "handle CODE_UPLOAD_SUCCESS");
                
                // A late answer for a batch already restored and sent again leaves the newer one.
                synchronized (mDataLock) {
                    // Compared by reference. A restore sets mUploadData to null and each send
                    // makes a new list, so an old batch object never matches.
                    if (mUploadData != null && mUploadData == msg.obj) {
                        mUploadData.clear();
                        mUploadData = null;
                    }
                }

                if (mStoredData == null || mStoredData.size() == 0) {
                    retryCount = 0;
                } else {
                    // Goes through canStartReport so a batch cut meanwhile by an outside call is
                    // not overwritten.
                    if (canStartReport()) {
                        sendReport();
                    }
                }

            } else if (msg.what == CODE_UPLOAD_FAIL) {
                // A failure puts the batch back and makes one new attempt. With
                // RETRY_NUM_WHEN_FAIL at 1, the first failure sends again and sets the count to 1.
                // A second failure in a row only resets it to 0 and leaves the entries stored for
                // the next outside sendReport.
                Log.d(TAG, "handle CODE_UPLOAD_FAIL");
                restoreUploadData();
                if (retryCount < RETRY_NUM_WHEN_FAIL) {
                    if (canStartReport()) {
                        sendReport();
                    }

                    retryCount++;
                } else {
                    retryCount = 0;
                }
            }
        }
    };

    /**
     * Report the info of an action
     */
    public void report(ReportInfo info) {
        // Returns without waiting; the entry is queued for reportSync on the report thread. Before
        // init, or before that thread's looper is ready, the entry is dropped without notice.
        if (mReportThread != null) {
            mReportThread.postReport(info);
        }
    }

    /**
     * ReportThread calls this for each queued entry, and it can also be called directly. It
     * appends the entry under mDataLock and saves the whole list, so each report rewrites the full
     * JSON. Any exception drops the entry after printing the trace.
     */
    public void reportSync(ReportInfo info) {
        try {
            info.setResolution(mResolution);
            info.setMarket(mMarket);
            info.setOtheraccounts(getOtheraccountsInfo());
            info.setOptime(String.valueOf(System.currentTimeMillis()));
            info.setNet(getNetworkState());
            String country = mPrefs.getString(DATA_REPORT_LOCATION_COUNTRY, "");
            country = DeviceInfoUtil.getCountryCode(mContext);
            Log.i("datareport", "country "+country);
            // An empty code becomes the literal "UnKnow".
            info.setCountry(TextUtils.isEmpty(country) ? "UnKnow" : country);
            // Language follows GalleryAppImpl.country: CN gives zh-CN, TW gives zh-TW, anything
            // else gives en. If that throws, mlaungage keeps its last value, which is "-1" until a
            // first success.
            try {
               if(GalleryAppImpl.country.equals("CN"))
               {
                   mlaungage = "zh-CN";
               }else if(GalleryAppImpl.country.equals("TW"))
               {
                   mlaungage = "zh-TW";
               }else
               {
                   mlaungage = "en";
               }
            } catch (Exception e) {
     
            }
            info.setLanguage(mlaungage);
            // Camera and flashlight are attached only to entries with opl1 20 and opl2 1; other
            // entries keep whatever they carried.
            if (info.getOpl1() == 20 && info.getOpl2() == 1) {
                info.setCamera(mCamera);
                info.setFlashlight(mFlashlight);
            }

            synchronized (mDataLock) {
                FileLogger.debug(TAG, "[reportSync] add to mStoredData, Info = " + info.toString());
                mStoredData.add(info);
                FileLogger.info(TAG, "[reportSync] mStoredData.size = " + mStoredData.size());
                saveData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefs key for the value written by saveCountry and read by getLBSCountry.
     */
    public static final String DATA_REPORT_LOCATION_COUNTRY = "data_report_country";

    /**
     * Save country information locally.
     */
    public void saveCountry(String country) {
        // Names found in mCountryMap are stored as their code, so "Japan" becomes "JP"; anything
        // else is stored as given. commit writes before returning.
        String country_zh=mCountryMap.get(country);
        Log.i("datareport", "country "+country_zh);
        if(country_zh!=null)
        {
            country=country_zh;
        }
        mPrefs.edit().putString(DATA_REPORT_LOCATION_COUNTRY, country)
                .commit();
    }

    public String getLBSCountry() {

        // Returns an empty string if saveCountry has never run.
        return mPrefs.getString(DATA_REPORT_LOCATION_COUNTRY, "");
    }

    /**
     * Setters change only what later reportSync calls attach; entries already stored keep their
     * values.
     */
    public void setCamera(String camera) {
        mCamera = camera;
    }

    public void setFlashlight(String flashlight) {
        mFlashlight = flashlight;
    }

    public void setLaunchMode(String launchMode) {
        mLaunchMode = launchMode;
    }

    public String getLauchMode() {
        return mLaunchMode;
    }

    /**
     * Appends an outstanding batch after the newer stored entries and saves. A null or empty batch
     * is left alone; otherwise mUploadData ends up null, so canStartReport then returns true.
     */
    private void restoreUploadData() {
        synchronized (mDataLock) {
            if (mUploadData != null && mUploadData.size() > 0) {
                mStoredData.addAll(mUploadData);
                saveData();
                mUploadData = null;
            }
        }
    }

    /**
     * English country names keyed to two-letter codes; saveCountry is the only user here, and the
     * map is public, static and mutable.
     */
    public static HashMap<String, String> mCountryMap = new HashMap<String, String>();
    static{
        mCountryMap.put("Andorra", "AD"); //--安道尔
        mCountryMap.put("United Arab Emirates", "AE");
        mCountryMap.put("Afghanistan", "AF"); // --阿富汗
        mCountryMap.put("Antigua and Barbuda", "AG"); //--安提瓜和巴布达
        mCountryMap.put("Anguilla", "AI"); //--安圭拉岛
        mCountryMap.put("Albania", "AL"); //--阿尔巴尼亚
        mCountryMap.put("Armenia", "AM"); //--、亚美尼亚
        mCountryMap.put("Angola", "AO"); //--安哥拉
        mCountryMap.put("Argentina", "AR");
        mCountryMap.put("Austria", "AT");
        mCountryMap.put("Australia", "AU"); //--澳大利亚
        mCountryMap.put("Azerbaijan", "AZ"); //--阿塞拜疆
        mCountryMap.put("Barbados", "BB");
        mCountryMap.put("Bangladesh", "BD");
        mCountryMap.put("Belgium", "BE");
        mCountryMap.put("Burkina", "BF-faso");
        mCountryMap.put("Bulgaria", "BG");
        mCountryMap.put("Bahrain", "BH"); //--巴林岛
        mCountryMap.put("Burundi", "BI");
        mCountryMap.put("Benin", "BJ");
        mCountryMap.put("Palestine", "BL");
        mCountryMap.put("Bermuda Is.", "BM"); //--百慕大群岛
        mCountryMap.put("Brunei", "BN"); //--文莱,
        mCountryMap.put("Bolivia", "BO"); // --玻利维亚
        mCountryMap.put("Brazil", "BR");
        mCountryMap.put("Bahamas", "BS"); //--巴哈马群岛, Lucayas
        mCountryMap.put("Botswana", "BW");
        mCountryMap.put("Belarus", "BY");
        mCountryMap.put("Belize", "BZ");
        mCountryMap.put("Canada", "CA");
        mCountryMap.put("Central African Republic", "CF");
        mCountryMap.put("Congo", "CG");
        mCountryMap.put("Switzerland", "CH");
        mCountryMap.put("Cook Is.", "CK"); // --库克群岛
        mCountryMap.put("Chile", "CL");
        mCountryMap.put("Cameroon", "CM");
        mCountryMap.put("China", "CN");
        mCountryMap.put("Colombia", "CO");
        mCountryMap.put("Costa Rica", "CR");
        mCountryMap.put("Czech", "CS");
        mCountryMap.put("Cuba", "CU");
        mCountryMap.put("Cyprus", "CY");
        mCountryMap.put("Czech Republic", "CZ");
        mCountryMap.put("Germany", "DE");
        mCountryMap.put("Djibouti", "DJ");
        mCountryMap.put("Denmark", "DK");
        mCountryMap.put("Dominica Rep.", "DO"); // --多米尼加共和国
        mCountryMap.put("Algeria", "DZ"); // --阿尔及利亚
        mCountryMap.put("Ecuador", "EC"); // --厄瓜多尔
        mCountryMap.put("Estonia", "EE");
        mCountryMap.put("Egypt", "EG"); // --埃及
        mCountryMap.put("Spain", "ES"); // --西班牙
        mCountryMap.put("Ethiopia", "ET"); // --埃塞俄比亚
        mCountryMap.put("Finland", "FI");
        mCountryMap.put("Fiji", "FJ");
        mCountryMap.put("France", "FR");
        mCountryMap.put("Gabon", "GA");
        mCountryMap.put("Great Britain", "GB");
        mCountryMap.put("Grenada", "GD"); // --格林纳达
        mCountryMap.put("Georgia", "GE"); // --格鲁吉亚
        mCountryMap.put("French Guiana", "GF"); //--法属圭亚那,[法].
        mCountryMap.put("Ghana", "GH"); // --加纳
        mCountryMap.put("Gibraltar", "GI"); // --直布罗陀,[英]
        mCountryMap.put("Gambia", "GM"); // --冈比亚
        mCountryMap.put("Guinea", "GN"); // --几内亚
        mCountryMap.put("Greece", "GR");
        mCountryMap.put("Guatemala", "GT");
        mCountryMap.put("Guam", "GU"); // --关岛,[美].
        mCountryMap.put("Guyana", "GY"); // --圭亚那
        mCountryMap.put("Hong Kong", "HK");
        mCountryMap.put("Honduras", "HN");
        mCountryMap.put("Haiti", "HT");
        mCountryMap.put("Hungary", "HU");
        mCountryMap.put("Indonesia", "ID");
        mCountryMap.put("Ireland", "IE");
        mCountryMap.put("Israel", "IL");
        mCountryMap.put("India", "IN");
        mCountryMap.put("Iraq", "IQ");
        mCountryMap.put("Iran", "IR");
        mCountryMap.put("Iceland", "IS");
        mCountryMap.put("Italy", "IT");
        mCountryMap.put("Jamaica", "JM");
        mCountryMap.put("Jordan", "JO");
        mCountryMap.put("Japan", "JP");
        mCountryMap.put("Kenya", "KE");
        mCountryMap.put("Kyrgyzstan", "KG"); // --吉尔吉斯坦
        mCountryMap.put("Cambodia", "KH"); //--柬埔寨
        mCountryMap.put("North Korea", "KP"); //--朝鲜
        mCountryMap.put("Korea", "KR"); //--韩国
        mCountryMap.put("Republic of Ivory Coast", "KT"); // --科特迪瓦
        mCountryMap.put("Kuwait", "KW"); // --科威特
        mCountryMap.put("Kazakhstan", "KZ");
        mCountryMap.put("Laos", "LA"); // --老挝
        mCountryMap.put("Lebanon", "LB");
        mCountryMap.put("St.Lucia", "LC"); // --圣卢西亚
        mCountryMap.put("Liechtenstein", "LI"); // --列支敦士登
        mCountryMap.put("Sri Lanka", "LK"); // --斯里兰卡
        mCountryMap.put("Liberia", "LR"); // --利比里亚
        mCountryMap.put("Lesotho", "LS");
        mCountryMap.put("Lithuania", "LT");
        mCountryMap.put("Luxembourg", "LU");
        mCountryMap.put("Latvia", "LV");
        mCountryMap.put("Libya", "LY"); // --利比亚
        mCountryMap.put("Morocco", "MA"); // --摩洛哥
        mCountryMap.put("Monaco", "MC"); // --摩纳哥
        mCountryMap.put("Moldova, Republic of", "MD");// --摩尔多瓦或摩尔达维亚
        mCountryMap.put("Madagascar", "MG");// --马达加斯加
        mCountryMap.put("Mali", "ML"); // --马里
        mCountryMap.put("Burma", "MM"); // --缅甸
        mCountryMap.put("Mongolia", "MN"); // --蒙古
        mCountryMap.put("Macao", "MO"); // --澳门,[中].
        mCountryMap.put("Montserrat Is", "MS"); //--英属蒙特塞拉特岛,[英].
        mCountryMap.put("Malta", "MT"); // --马耳他
        mCountryMap.put("Mauritius", "MU"); // --毛里求斯
        mCountryMap.put("Maldives", "MV"); // --马尔代夫
        mCountryMap.put("Malawi", "MW"); // --马拉维
        mCountryMap.put("Mexico", "MX");
        mCountryMap.put("Malaysia", "MY");
        mCountryMap.put("Mozambique", "MZ"); // --莫桑比克
        mCountryMap.put("Namibia", "NA"); // --纳米比亚
        mCountryMap.put("Niger", "NE");
        mCountryMap.put("Nigeria", "NG"); // --尼日利亚
        mCountryMap.put("Nicaragua", "NI"); // --尼加拉瓜
        mCountryMap.put("Netherlands", "NL"); // --尼德兰; 荷兰
        mCountryMap.put("Norway", "NO");
        mCountryMap.put("Nepal", "NP"); // --尼泊尔
        mCountryMap.put("Nauru", "NR"); // --瑙鲁
        mCountryMap.put("New Zealand", "NZ");
        mCountryMap.put("Oman", "OM"); // --阿曼
        mCountryMap.put("Panama", "PA");
        mCountryMap.put("Peru", "PE");
        mCountryMap.put("French Polynesia", "PF"); // --法属玻利尼西亚,法
        mCountryMap.put("Papua New Cuinea", "PG");
        mCountryMap.put("Philippines", "PH");
        mCountryMap.put("Pakistan", "PK");
        mCountryMap.put("Poland", "PL");
        mCountryMap.put("Puerto Rico", "PR");
        mCountryMap.put("Portugal", "PT");
        mCountryMap.put("Paraguay", "PY");
        mCountryMap.put("Qatar", "QA"); // --卡塔尔
        mCountryMap.put("Romania", "RO");
        mCountryMap.put("Russia", "RU");
        mCountryMap.put("Saudi Arabia", "SA");
        mCountryMap.put("Solomon Is", "SB"); //--所罗门群岛
        mCountryMap.put("Seychelles", "SC"); // --塞舌尔
        mCountryMap.put("Sudan", "SD");
        mCountryMap.put("Sweden", "SE"); // --瑞典, Sverige
        mCountryMap.put("Singapore", "SG");
        mCountryMap.put("Slovenia", "SI"); // --斯洛文尼亚
        mCountryMap.put("Slovakia", "SK"); // --斯洛伐克
        mCountryMap.put("Sierra Leone", "SL"); //--塞拉利昂
        mCountryMap.put("San Marino", "SM"); //--圣马利诺
        mCountryMap.put("Senegal", "SN"); //--塞内加尔
        mCountryMap.put("Somali", "SO");
        mCountryMap.put("Suriname", "SR");
        mCountryMap.put("Sao Tome and Principe", "ST"); //--圣多美和普林西比
        mCountryMap.put("EI Salvador", "SV"); //--萨尔瓦多
        mCountryMap.put("Syria", "SY"); //--叙利亚
        mCountryMap.put("Swaziland", "SZ"); // --斯威士兰; 埃斯瓦蒂尼
        mCountryMap.put("Chad", "TD"); // --乍得
        mCountryMap.put("Togo", "TG"); // --多哥
        mCountryMap.put("Thailand", "TH");
        mCountryMap.put("Tajikstan", "TJ"); // --塔吉克斯坦
        mCountryMap.put("Turkmenistan", "TM");
        mCountryMap.put("Tunisia", "TN"); // --突尼斯
        mCountryMap.put("Tonga", "TO"); // --汤加
        mCountryMap.put("Turkey", "TR");
        mCountryMap.put("Trinidad and Tobago", "TT"); //--特立尼达和多巴哥
        mCountryMap.put("Taiwan", "TW");
        mCountryMap.put("Tanzania", "TZ"); // --坦桑尼亚
        mCountryMap.put("Ukraine", "UA");
        mCountryMap.put("Uganda", "UG");
        mCountryMap.put("United States", "US"); // --美国,[美]
        mCountryMap.put("Uruguay", "UY");
        mCountryMap.put("Uzbekistan", "UZ"); // --乌兹别克斯坦
        mCountryMap.put("Saint Vincent", "VC"); //--圣文森特岛
        mCountryMap.put("Venezuela", "VE"); // --委内瑞拉
        mCountryMap.put("Vietnam", "VN"); // --越南
        mCountryMap.put("Yemen", "YE"); // --也门
        mCountryMap.put("Yugoslavia", "YU"); // --南斯拉夫
        mCountryMap.put("South Africa", "ZA");
        mCountryMap.put("Zambia", "ZM");
        mCountryMap.put("Zaire", "ZR");
        mCountryMap.put("Zimbabwe", "ZW"); // --津巴布韦
    }
    
    /**
     * An exception leaves the remaining fields at their defaults. Resolution is width*height, for
     * example 1080*1920. The device id is the UUID without dashes, then "imei", then the IMEI or
     * "0" when it is empty: "ab-cd" with no IMEI gives "abcdimei0". The id is also written to
     * openudid_prefs under openudid.
     */
    private void initBaseData() {
        try {
            mMarket = "1";
            mVersionName = QPUtil.getAppVersionName(mContext);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            mResolution = dm.widthPixels + "*" + dm.heightPixels;

            String uuid = getUUID().replace("-", "");
            FileLogger.debug(TAG, "[initBaseData] uuid = " + uuid);

            String imei = QPUtil.getImei(mContext);
            FileLogger.debug(TAG, "[initBaseData] imei = " + imei);
            mDevId = uuid + "imei" + (TextUtils.isEmpty(imei) ? "0" : imei);
            mContext.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).edit().putString("openudid", mDevId).commit();

            FileLogger.debug(TAG, "[initBaseData] mDevId = " + mDevId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDevId() {
        return mDevId;
    }

    /**
     * Stays "4" when the mobile check returns anything other than 1 or 2, or when a check throws.
     */
    private String getNetworkState() {
        // 0 WCDMA 1 GPRS 2 WIFI 3 没网络 4 未知
        String state = "4";
        try {
            if (!Util.hasNetworkConnection(mContext)) {
                state = "3";
            } else if (Util.isWifiNetwork(mContext)) {
                state = "2";
            } else {
                switch (Util.checkMobileNetwork(mContext)) {
                    case 1:
                        state = "0";
                        break;

                    case 2:
                        state = "1";
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    private String getOtheraccountsInfo() {
        return "0";
    }

    /**
     * Reads the JSON written by saveData back into a synchronized list. A missing key parses the
     * default "{}". A null result or any exception leaves an empty list, so a damaged store loses
     * its entries instead of failing init.
     */
    private List<ReportInfo> readData() {
        List<ReportInfo> result = Collections.synchronizedList(new ArrayList<ReportInfo>());

        try {
            List<ReportInfo> tempResult = JsonUtils.fromJson(
                    mPrefs.getString(KEY_DATA_REPORT, "{}"),
                    new ReportInfoListTypeToken());

            if (tempResult != null) {
                result = Collections.synchronizedList(tempResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Serializes under mDataLock, which is reentrant because most callers already hold it. apply
     * returns at once and is used when Util.hasHoneycomb is true; otherwise commit blocks. An
     * empty serialization writes nothing and keeps the previous value.
     */
    @SuppressLint("NewApi")
    private void saveData() {
        if (mStoredData != null) {
            try {
                String saveString = null;
                synchronized (mDataLock) {
                    saveString = JsonUtils.toJson(mStoredData);
                }

                if (!TextUtils.isEmpty(saveString)) {
                    SharedPreferences.Editor ed = mPrefs.edit();
                    ed.putString(KEY_DATA_REPORT, saveString);

                    if (Util.hasHoneycomb()) {
                        ed.apply();
                    } else {
                        ed.commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries the full List<ReportInfo> type for JSON parsing, which a plain class literal would
     * lose to erasure.
     */
    public class ReportInfoListTypeToken extends
            TypeToken<List<ReportInfo>> {
    }

    /**
     * Used both as the prefs key and as the file name on external storage.
     */
    private static final String PREF_UUID = "wm_uuid";

    /**
     * Get UUID from the SD card or SharedPreferences; if there is none,
     * generate one and save it.
     * 
     * @return String
     */
    
    private String getUUID() {
        // The file on external storage wins, then prefs, then a new random UUID, and the chosen
        // value is written to whichever store lacked it. If storage access throws, the inner catch
        // falls back to prefs or a new UUID. The outer catch returns whatever uuid holds at that
        // point.
        String uuid = "";
        try {
            try {
                if (StorageUtil.isSdCardAvailable()) {
                    uuid = readStringFromSD(PREF_UUID);
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = mPrefs.getString(PREF_UUID, null);
                        if (TextUtils.isEmpty(uuid)) {
                            uuid = UUID.randomUUID().toString();
                            writeToSD(PREF_UUID, uuid);

                            SharedPreferences.Editor ed = mPrefs.edit();
                            ed.putString(PREF_UUID, uuid);
                            ed.commit();
                        } else {
                            writeToSD(PREF_UUID, uuid);
                        }
                    } else {
                        // Prefs are rewritten only when they are empty or differ from the file's
                        // value.
                        if (TextUtils.isEmpty(mPrefs.getString(PREF_UUID, null)) || !mPrefs.getString(PREF_UUID, null).equals(uuid)) {
                            SharedPreferences.Editor ed = mPrefs.edit();
                            ed.putString(PREF_UUID, uuid);
                            ed.commit();
                        }
                    }
                } else {
                    uuid = mPrefs.getString(PREF_UUID, null);

                    if (TextUtils.isEmpty(uuid)) {
                        uuid = UUID.randomUUID().toString();

                        SharedPreferences.Editor ed = mPrefs.edit();
                        ed.putString(PREF_UUID, uuid);

                        ed.commit();
                    }
                }
            } catch (Exception e) {
                uuid = mPrefs.getString(PREF_UUID, null);

                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();

                    SharedPreferences.Editor ed = mPrefs.edit();
                    ed.putString(PREF_UUID, uuid);

                    ed.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }

    private String readStringFromSD(String fileName) {
        // Returns null when the file does not exist. Otherwise it returns the bytes read, each
        // cast to one char; if reading throws, this is a partial or empty string.
        String result = null;
        int ch = 0;
        StringBuilder sb = new StringBuilder();
        FileInputStream fs = null;

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName);

        if (file.exists()) {
            try {
                fs = new FileInputStream(file);
                while ((ch = fs.read()) != -1) {
                    sb.append((char) ch);
                }
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * Returns true only when it created a new file and wrote the UTF-8 bytes; an existing file is
     * never overwritten.
     */
    private boolean writeToSD(String fileName, String content) {
        boolean res = false;
        FileOutputStream out = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName);
            if (!file.exists()) {
                File dir = new File(file.getParent());
                boolean succ = false;
                if (!dir.exists()) {
                    succ =  dir.mkdirs();
                }
                if (succ) {
                    if (file.createNewFile()) {
                        byte[] contentData = content.getBytes("UTF-8");
                         out = new FileOutputStream(file, false);
                         out.write(contentData);
                         res = true;
                    }
                } else {
                    FileLogger.error(TAG, "Cann't write data to SD since the dir is create failed.");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    /**
     * Background-priority thread that runs queued entries, saves and upload tasks one after
     * another. Its handler is created in onLooperPrepared, so post and postReport drop work that
     * arrives before then.
     */
    class ReportThread extends HandlerThread {

        Handler handler;

        public ReportThread() {
            super("rpThread", Process.THREAD_PRIORITY_BACKGROUND);
        }

        /**
         * Only MSG_REPORT is handled; other codes are ignored.
         */
        protected void onLooperPrepared() {
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_REPORT) {
                        ReportInfo info = (ReportInfo) msg.obj;
                        reportSync(info);
                    }
                }
            };
        }

        public void post(final Runnable runnable) {
            if (handler != null) {
                handler.post(runnable);
            }
        }

        public void postReport(ReportInfo info) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_REPORT);
                msg.obj = info;
                msg.sendToTarget();
            }
        }
    }

    /**
     * One listener shared by every upload task; its outcomes reach mHandler through sendMsg.
     */
    ResponseListener listener = new ResponseListener() {

        // String answers are ignored; an upload is judged only by the byte callback.
        @Override
        public void onGetResponseSucceed(String resultStr, int flag) {
        }

        // Success needs more than 4 bytes and a header whose iRet is 0. A nonzero iRet, a null
        // header or a short body sends no message, so the batch stays outstanding until
        // canStartReport's two-minute timeout restores it.
        @Override
        public void onGetResponseSucceed(byte[] result, int uri) {
            FileLogger.debug(TAG, "onGetResponseSucceed");
            Log.i(TAG, "onGetResponseSucceed");
            if (result != null && result.length > 4) {
                try {
                    f requestBinder = new f();
                    ((c) requestBinder).a("UTF-8");
                    requestBinder.a(result);
                    Log.i(TAG, new String(result));
                    stRspHeader header = (stRspHeader) requestBinder.d("stRspHeader");
                    if (header != null) {
                        Log.d(TAG, "onGetResponseSucceed(), iRet = " + header.iRet + ", msg = " + header.getSErrmsg());
                        if (header.iRet == 0) {
                            sendMsg(CODE_UPLOAD_SUCCESS);
                        } else {
                            Log.e(TAG, "onGetResponseSucceed, header.iRet != RSP_SUCCESS_WITHOUT_DATA");
                        }
                    } else {
                        Log.e(TAG, "onGetResponseSucceed, header is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onGetResponseSucceed, Catch exception");
                    
                    sendMsg(CODE_UPLOAD_SUCCESS);
                }
            } else {
                FileLogger.error(TAG, "onGetResponseSucceed, response data is null");
            }
        }

        // Any transport failure becomes CODE_UPLOAD_FAIL, which restores the batch and may retry.
        @Override
        public void onGetResponseFailed(Exception e, int flag) {

            FileLogger.error(TAG, "onGetResponseFailed");
            sendMsg(CODE_UPLOAD_FAIL);
        }

        @Override
        public void onCloseReaderFailed(Exception e) {

        }
    };

    /**
     * Passes the names "dataCollection" and "uploadDataCompress", the header from
     * JceUtils.buildHeader (built with the version name and device id) and the buildReq payload to
     * requestBinder under those keys. It returns the bytes from the binder's f() call. Any
     * exception returns null, which sendReport counts as a failure.
     */
    private byte[] buildReportData(List<ReportInfo> infoList) {
        byte[] binderBuff = null;

        try {
            f requestBinder = new f();

            final String funcName = "uploadDataCompress";
            requestBinder.f("dataCollection");
            requestBinder.g(funcName);

            stReqHeader header = JceUtils.buildHeader("dataCollection", funcName, mVersionName, mDevId);
            requestBinder.a("stReqHeader", header);
            
            stDataCollectionReq req = buildReq(infoList);
            requestBinder.a("stDataCollectionReq", req);

            writeTestLog(requestBinder);

            binderBuff = requestBinder.f();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return binderBuff;
    }
    
    /**
     * When Util.LOG_DEBUG_MODE is false, logs the header fields joined by commas. For each package
     * it logs the numeric entries, then "^^^^^", then the string entries. Errors are printed and
     * never stop the upload.
     */
    private static void writeTestLog(f encoder) {
        try {
            if (!Util.LOG_DEBUG_MODE) { 
                StringBuffer sb = new StringBuffer();
                stReqHeader header = (stReqHeader) encoder.d("stReqHeader");
                if (header == null) {
                    FileLogger.verbose(TAG, "----- stReqHeader is null");
                } else {
                    sb.append(header.reqComm.iAppId).append(",");
                    sb.append(header.reqComm.iPlat).append(",");
                    sb.append(header.reqComm.sAppVersion).append(",");
                    sb.append(header.reqComm.sDeviceName).append(",");
                    sb.append(header.reqComm.sOSVersion).append(",");
                    sb.append(header.reqComm.sDeviceID).append(",");
                    sb.append(header.reqComm.sUid);
                    
                    Log.v(TAG, sb.toString());
                }
                
                stDataCollectionReq req = (stDataCollectionReq) encoder.d("stDataCollectionReq");
                if (req == null) {
                    FileLogger.verbose(TAG, "----- stDataCollectionReq is null");
                } else {
                    if (req.dataPackages == null || req.dataPackages.size() == 0) {
                        FileLogger.verbose(TAG, "----- stDataCollectionReq is null");
                    } else {
                        FileLogger.verbose(TAG, "----- stDataCollectionReq count = " + req.dataPackages.size());
                        
                        for (stDataPackage sdp : req.dataPackages) {
                            sb = new StringBuffer();
                            for (String key : sdp.numData.keySet()) {
                                sb.append(key).append("=").append(sdp.numData.get(key)).append(";");
                            }
                            sb.append("^^^^^");
                            for (String key : sdp.strData.keySet()) {
                                sb.append(key).append("=").append(sdp.strData.get(key)).append(";");
                            }
                            
                            Log.v(TAG, sb.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one stDataPackage per entry, with numeric and string maps filled by
     * ReportInfo.fillMap. A null or empty list leaves dataPackages as stDataCollectionReq sets it.
     */
    private static stDataCollectionReq buildReq(List<ReportInfo> infoList) {
        stDataCollectionReq req = new stDataCollectionReq();
        
        if (infoList != null && infoList.size() != 0) {
            req.dataPackages = new ArrayList<stDataPackage>();
            for (ReportInfo info : infoList) {
                stDataPackage sdp = new stDataPackage();
                HashMap<String, String> numMap = new HashMap<String, String>();
                HashMap<String, String> strMap = new HashMap<String, String>();
                info.fillMap(numMap, strMap);
                
                sdp.numData = numMap;
                sdp.strData = strMap;
                req.dataPackages.add(sdp);
            }
        }
        
        return req;
    }
}
