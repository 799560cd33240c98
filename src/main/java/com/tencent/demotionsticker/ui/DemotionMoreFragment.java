/*
 * Runs an in-app sticker store as a full-screen dialog around a WebView, and downloads the sticker
 * packs the page asks for. The page talks to the app by loading "jscall:" URLs, which
 * DemotionWebViewClient catches. "check:" reads each id's state from SharedPreferences and sends
 * it back as JSON through javascript:updateStatus. "save:" queues "id&url" entries and marks them
 * as downloading. startNextDownload then posts one entry at a time to messageHandler, which starts
 * the DownloadRequest and, on success or failure messages, updates the stored state, starts the
 * next entry, installs the pack and reports the result. prefs, downloadRequests and
 * notificationUrl are static, so all instances share them. Call setSingleDemotion and
 * setAllowClose before show2, because createDialog reads them.
 */
package com.tencent.demotionsticker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.demotionsticker.DemotionStorage;
import com.tencent.demotionsticker.DemotionConfig;
import com.tencent.demotionsticker.InterDemotionConfig;
import com.tencent.ibg.camera.ui.activity.DemotionCameraActivity;
import com.tencent.ibg.camera.ui.activity.InterDEmotionStartActivity;
import com.tencent.ibg.camera.ui.activity.MajorActivity;
import com.tencent.ibg.library.network.DownloadRequest;
import com.tencent.ibg.library.network.NetworkProgressListener;
import com.tencent.ibg.library.network.NetworkRequestBase;
import com.tencent.ibg.library.network.RequestState;
import com.tencent.ibg.utils.utils.NetworkUtil;
import com.tencent.mojime.R;
import com.tencent.watermark.StatManager;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.DeviceInfoUtil;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ValidFragment"})
public class DemotionMoreFragment
        implements DialogUtils.HomeDialogClickListener
{
    // The preference key is this prefix plus the numeric id, so id 12 is stored under
    // "key_pref_demotion_download_id_12".
    private static final String PREF_KEY_PREFIX = "key_pref_demotion_download_id_";
    // The stored values are 0 downloaded, 1 downloading and 2 not downloaded, and every read
    // defaults to 2. The page uses a different scale, which checkDownloaded converts to.
    private static final int STATUS_DOWNLOADED = 0;
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_NOT_DOWNLOADED = 2;
    // These go into ReportInfo.setRet for the download report.
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = 1;
    private static final String TAG = "DEDownload_DemotionMoreFragment";
    // Sent to the page only through sendStatus. It is never written to preferences.
    private static final int STATUS_ERROR = 9;
    private static final int MSG_START_DOWNLOAD = 100;
    private static final int MSG_DOWNLOAD_SUCCESS = 101;
    private static final int MSG_DOWNLOAD_FAILED = 102;
    // Every constructor assigns this again, so it always holds the preferences of the most
    // recently constructed instance.
    private static SharedPreferences prefs;
    // Maps a sticker id to its running request so cancelAllDownloads can reach it.
    // cancelAllDownloads sets it to null and the next constructor recreates it, which is why
    // several readers check for null.
    private static HashMap<Integer, DownloadRequest> downloadRequests = new HashMap();
    // Comes from the launching intent's "notification_url_data" extra. When it is non-empty, it
    // replaces the store page and changes where closePage goes.
    private static String notificationUrl = "";
    public static final int DEFAULT_MODE = 2;
    // Maps a download file name back to its sticker id, because completion messages carry a URL,
    // not an id. If two ids share a file name, the later put wins.
    private HashMap<String, Integer> idByFileName = new HashMap();
    private Activity activity;
    private WebView webView;
    // Holds "id&url" entries that are waiting to start. Entries leave the queue one per
    // startNextDownload call.
    private Queue<String> downloadQueue = new LinkedList();
    private Dialog dialog;
    // Decides which page loads (single.html or double.html), which config installs a finished
    // file, the reported sticker type ("1" or "2") and which activity closePage opens.
    private boolean singleDemotion = true;
    // When true, closing opens another activity and finishes this one. When false, closing only
    // dismisses the dialog and lets a "moji:" command select a theme.
    private boolean allowClose = false;
    // The no-argument Handler binds to the looper of the thread that builds this object. Starting
    // and finishing downloads therefore run one after another on that thread.
    private Handler messageHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            int msgWhat = message.what;
            switch (msgWhat)
            {
                default:
                    break;
                // obj is one queued "id&url" entry. An entry that does not split into exactly two
                // parts is skipped here, and no further entry is started from this branch.
                case MSG_START_DOWNLOAD:
                    String content = (String)message.obj;
                    if (content != null)
                    {
                        String[] arrStr = content.split("&");
                        if ((arrStr != null) && (arrStr.length == 2))
                        {
                            int id = 0;
                            String downloadUrl = null;
                            try
                            {
                                // A non-numeric id throws into the catch below, so no status is
                                // sent and no request is started.
                                id = Integer.parseInt(arrStr[0]);
                                downloadUrl = arrStr[1];
                                Log.d("DEDownload_DemotionMoreFragment", "shouldOverrideUrlLoading id=" + id);
                                Log.d("DEDownload_DemotionMoreFragment", "shouldOverrideUrlLoading downloadUrl=" + downloadUrl);

                                // Tells the page the id is now downloading (1) before the request
                                // begins.
                                DemotionMoreFragment.this.sendStatus(id, STATUS_DOWNLOADING);

                                String filename = NetworkUtil.getFileNameFromUrl(downloadUrl);

                                // Recorded before the request starts, so the completion cases can
                                // turn the file name back into the id.
                                DemotionMoreFragment.this.idByFileName.put(filename, id);

                                String filepath = DemotionStorage.getDownloadDir();

                                Log.d("DEDownload_DemotionMoreFragment", "shouldOverrideUrlLoading path=" + filepath);
                                DownloadRequest request = new DownloadRequest(downloadUrl, filepath, filename);
                                // The success and failure cases below expect messages whose obj is
                                // a string; getFileNameFromUrl must turn it into the same file
                                // name used here.
                                request.mSender = messageHandler;
                                request.request(new RequestState(), null);

                                // Tracked by id so cancelAllDownloads can cancel the request and
                                // reset its stored state.
                                DemotionMoreFragment.downloadRequests.put(Integer.valueOf(id), request);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    break;
                case MSG_DOWNLOAD_SUCCESS:
                case MSG_DOWNLOAD_FAILED:
                    String filename =  NetworkUtil.getFileNameFromUrl((String)message.obj);

                    // The file name must already be registered in idByFileName. For an unknown
                    // name, get returns null and unboxing throws NullPointerException.
                    int id = ((Integer)DemotionMoreFragment.this.idByFileName.get(filename)).intValue();
                    if (MSG_DOWNLOAD_SUCCESS == message.what)
                    {
                        Log.d("DEDownload_DemotionMoreFragment", "DownloadDemotionListener onSuccess:" + filename + " id " + id);

                        if (DemotionMoreFragment.prefs != null)
                        {
                            String idStr = PREF_KEY_PREFIX + id;
                            // Stored as 0 (downloaded), so a later "check:" reports the id to the
                            // page as 2.
                            DemotionMoreFragment.prefs.edit().putInt(idStr, STATUS_DOWNLOADED).commit();
                        }
                        // This only posts a message, so the next download starts after this
                        // handler call returns.
                        DemotionMoreFragment.this.startNextDownload();
                        try
                        {
                            // The pack is installed and reported only while its request is still
                            // tracked. After cancelAllDownloads the map is empty or null; a null
                            // map throws into the catch below, so nothing is installed either way.
                            if (DemotionMoreFragment.downloadRequests.containsKey(Integer.valueOf(id)))
                            {
                                DemotionMoreFragment.downloadRequests.remove(Integer.valueOf(id));

                                Log.d("DEDownload_DemotionMoreFragment", "download success: filename=" + filename + "; isSingleDemotion=" + DemotionMoreFragment.this.singleDemotion);

                                ReportInfo info = ReportInfo.create(20, 6);
                                info.setRet(DemotionMoreFragment.RESULT_OK);
                                info.setStickersetid(String.valueOf(id));
                                if (DemotionMoreFragment.this.singleDemotion)
                                {
                                    // The file is read from the same download directory the
                                    // request wrote into. The current mode chooses which config
                                    // receives it.
                                    DemotionConfig.getInstance().downloadTheme(DemotionStorage.getDownloadDir(), filename, DemotionMoreFragment.this.singleDemotion);
                                    info.setStickertype("1");
                                }
                                else
                                {
                                    InterDemotionConfig.getInstance().downloadTheme(DemotionStorage.getDownloadDir(), filename, DemotionMoreFragment.this.singleDemotion);
                                    info.setStickertype("2");
                                }

                                DataReport.getInstance().report(info);
                            }
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }
                    else if (MSG_DOWNLOAD_FAILED == message.what)
                    {
                        Log.d("DEDownload_DemotionMoreFragment", "DownloadDemotionListener failed:" + filename);

                        // The page gets 9 for this id, while the stored state goes back to 2. A
                        // later "check:" then shows the id as not downloaded (0).
                        DemotionMoreFragment.this.sendStatus(id, STATUS_ERROR);
                        if (DemotionMoreFragment.prefs != null)
                        {
                            String idStr = PREF_KEY_PREFIX + id;
                            DemotionMoreFragment.prefs.edit().putInt(idStr, 2).commit();
                        }
                        DemotionMoreFragment.this.startNextDownload();

                        // Checked because cancelAllDownloads may have set the static map to null.
                        if (DemotionMoreFragment.downloadRequests != null) {
                            DemotionMoreFragment.downloadRequests.remove(Integer.valueOf(id));
                        }

                        ReportInfo info = ReportInfo.create(20, 6);
                        info.setRet(RESULT_FAILED);
                        info.setStickersetid(String.valueOf(id));
                        if (DemotionMoreFragment.this.singleDemotion) {
                            info.setStickertype("1");
                        } else {
                            info.setStickertype("2");
                        }

                        DataReport.getInstance().report(info);
                    }

                    break;
            }
        }
    };

    // Acts only on the first, non-repeated event for key code 4, and returns true so the dialog's
    // own key handling is skipped in favour of closePage.
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog2, int keyCode, KeyEvent event) {
            boolean result = false;
            if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
                DemotionMoreFragment.this.closePage();
                result = true;
            }
            return result;
        }
    };

    // Opens "setting_infos" with mode 0 and reads the notification URL from the activity's
    // launching intent. The download map is rebuilt here if cancelAllDownloads had set it to null.
    public DemotionMoreFragment(Activity activity)
    {
        this.activity = activity;
        prefs = this.activity.getSharedPreferences("setting_infos", 0);

        notificationUrl = this.activity.getIntent().getStringExtra("notification_url_data");

        if (downloadRequests == null) {
            downloadRequests = new HashMap();
        }
    }

    private void createDialog()
    {
        // Each call builds a new view tree, WebView and Dialog, replacing the earlier references.
        View contentView = LayoutInflater.from(this.activity).inflate(R.layout.demotion_more_fragment, null);

        TextView title = (TextView)contentView.findViewById(R.id.title_textview);
        title.setText(R.string.sticker_title);

        ImageView btn_back = (ImageView)contentView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DemotionMoreFragment.this.closePage();
            }
        });
        ImageView btn_home = (ImageView)contentView.findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(DemotionMoreFragment.this.activity, MajorActivity.class);
                // This object is the dialog's listener, so confirming runs positiveButtonOnClick.
                DialogUtils.createGoHomeDialog(DemotionMoreFragment.this.activity, intent, DemotionMoreFragment.this);
            }
        });
        this.webView = ((WebView)contentView.findViewById(R.id.webview));
        WebSettings settings = this.webView.getSettings();
        // JavaScript must be on for both the store page and the "javascript:updateStatus(...)"
        // calls made by executeJs.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        this.webView.setWebViewClient(new DemotionWebViewClient());
        // For country code US this gives "?countrycode=US". The version name is then appended as
        // "&v=", so the single-mode URL ends in "/single.html?countrycode=US&v=" followed by the
        // version name.
        String suffix = "?countrycode=" + DeviceInfoUtil.getCountryCode(this.activity);
        // A non-empty notification URL always wins over both store pages.
        if ((notificationUrl != null) && (!notificationUrl.equals("")))
        {
            this.webView.loadUrl(notificationUrl);
        }
        else if (this.singleDemotion)
        {
            this.webView.loadUrl(AddressUtil.STORE_URL + "/single.html" + suffix + "&v=" + QPUtil.getAppVersionName(this.activity));
        }
        else
        {
            this.webView.loadUrl(AddressUtil.STORE_URL + "/double.html" + suffix + "&v=" + QPUtil.getAppVersionName(this.activity));
        }

        this.webView.setBackgroundColor(this.activity.getResources().getColor(R.color.homepage_background));

        this.dialog = new Dialog(this.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Window dialog_window = this.dialog.getWindow();
        // Sends back presses to closePage instead of the dialog's default handling.
        this.dialog.setOnKeyListener(this.keyListener);
        dialog_window.setWindowAnimations(R.style.animRightInAndOut);

        this.dialog.setContentView(contentView);
    }

    // Builds everything again on each call, so mode and allowClose must be set first. The dialog
    // is shown only if the new instance is not already showing.
    public void show2()
    {
        createDialog();
        if ((this.dialog != null) && (!this.dialog.isShowing())) {
            this.dialog.show();
        }
    }

    public boolean isSingleDemotion()
    {
        return this.singleDemotion;
    }

    public void setSingleDemotion(boolean isSingleDemotion)
    {
        this.singleDemotion = isSingleDemotion;
    }

    public void setAllowClose(boolean allowClose)
    {
        this.allowClose = allowClose;
    }

    // Loading a "javascript:" URL runs the script in the current page. Once destroyWebView has
    // cleared webView, this does nothing.
    private void executeJs(String param)
    {
        Log.d("DEDownload_DemotionMoreFragment", "executeJsMethod param=" + param + " " + (this.webView == null));
        if (this.webView != null) {
            this.webView.loadUrl(param);
        }
    }

    private void updateStatus2(String result)
    {
        // For example, the JSON {"12":1} becomes "javascript:updateStatus({"12":1})".
        String param = "javascript:updateStatus(" + result + ")";
        executeJs(param);
    }

    // The id becomes a string key, so id 12 with status 9 sends {"12":9}. If put fails, the empty
    // object "{}" is sent instead.
    public void sendStatus(int id, int status)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put(id + "", status);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String result = object.toString();
        updateStatus2(result);
    }

    // Sends every id in one object and one JavaScript call. SparseIntArray keeps one entry per id,
    // so duplicate ids collapse.
    private void sendStatuses(SparseIntArray array)
    {
        JSONObject object = new JSONObject();
        try
        {
            for (int i = 0; i < array.size(); i++)
            {
                int id = array.keyAt(i);
                int status = array.get(id);
                object.put(id + "", status);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String result = object.toString();
        updateStatus2(result);
    }

    // A missing key or null prefs gives 2, so an id never seen counts as not downloaded.
    private boolean isDownloaded(int id)
    {
        int status = 2;
        if (prefs != null)
        {
            String idStr = PREF_KEY_PREFIX + id;
            status = prefs.getInt(idStr, 2);
        }
        return status == 0;
    }

    // True only while the stored value is 1, which is set when an id is queued and when its
    // download starts.
    private boolean isDownloading(int id)
    {
        int status = 2;
        if (prefs != null)
        {
            String idStr = PREF_KEY_PREFIX + id;
            status = prefs.getInt(idStr, 2);
        }
        return status == 1;
    }

    // Reports each id's state to the page: 2 downloaded, 1 downloading, 0 not downloaded.
    private void checkDownloaded(String idStrs)
    {
        // Ids are separated by "&", so "3&7" checks ids 3 and 7.
        String[] ids = idStrs.split("&");
        SparseIntArray array = new SparseIntArray();
        Log.d("DEDownload_DemotionMoreFragment", "checkIdIsDownloaded idStrs=" + idStrs);
        // split never returns null. An empty string yields one empty element, and parseInt on it
        // throws into the catch, so no status is sent for the whole batch.
        if ((ids != null) && (ids.length > 0))
        {
            try
            {
                for (int i = 0; i < ids.length; i++)
                {
                    int id = Integer.parseInt(ids[i]);

                    if (isDownloaded(id)) {
                        array.put(id, 2);
                        Log.d("DEDownload_DemotionMoreFragment", "demotion is downloaded, id=" + id);
                    } else if (isDownloading(id)) {
                        Log.d("DEDownload_DemotionMoreFragment", "demotion is downloading, id=" + id);
                        array.put(id, 1);
                    } else {
                        Log.d("DEDownload_DemotionMoreFragment", "demotion is not downloaded, id=" + id);
                        array.put(id, 0);
                    }
                }

                sendStatuses(array);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Entries are separated by ";", each in the form "id&url", for example
    // "12&.../a.zip;15&.../b.zip".
    private void saveDownloadQueue(String idStrs, String originalUrl)
    {
        String[] ids = idStrs.split(";");
        if (ids.length > 1)
        {
            String[] arrStr = ids[0].split("&");
            // The stat event is sent only for more than one entry. Its value is the first
            // character of the first id, so "12" gives "1".
            String kindStr = arrStr[0].substring(0, 1);
            StatManager.getInstance().reportEvent(5, 1013, "", kindStr);
        }

        String[] entries = ids;
        int count = entries.length;
        for (int i = 0; i < count; i++)
        {
            String id = entries[i];
            // Every entry is queued and stored as 1 before any download starts, so a "check:"
            // during the batch reports all of them as downloading.
            downloadQueue.offer(id);
            String idStr = id.split("&")[0];
            if (prefs != null)
            {
                String key = PREF_KEY_PREFIX + idStr;
                prefs.edit().putInt(key, 1).commit();
            }
        }
        // Starts only the first entry. The rest start from the completion handling, one per
        // finished download.
        startNextDownload();
    }

    // Each call removes and posts at most one entry. An empty queue does nothing.
    private void startNextDownload()
    {
        Log.d("DEDownload_DemotionMoreFragment", "download queue size=" + downloadQueue.size());
        if (downloadQueue.size() > 0)
        {
            String str = (String)downloadQueue.poll();
            Message message = messageHandler.obtainMessage();
            message.what = MSG_START_DOWNLOAD;
            message.obj = str;
            messageHandler.sendMessage(message);
        }
    }

    // Only started requests live in the map; queued entries are handled by resetQueuedStatus.
    // Afterwards the map is null until a constructor recreates it.
    public static void cancelAllDownloads()
    {
        if (downloadRequests != null)
        {
            Iterator iterator = downloadRequests.keySet().iterator();
            while (iterator.hasNext())
            {
                final int id = ((Integer)iterator.next()).intValue();
                Log.i("DemotionFragmentdev", "cancel down " + id);
                if (prefs != null)
                {
                    String key = PREF_KEY_PREFIX + id;
                    prefs.edit().putInt(key, 2).commit();
                }
                // The int id is autoboxed to Integer, so the lookup matches the Integer keys.
                DownloadRequest request = downloadRequests.get(id);
                if (request != null) {
                    request.cancel();
                }
            }

            downloadRequests.clear();
            downloadRequests = null;
        }
    }

    // Entries still waiting in the queue go back to 2 so they are not left marked as downloading.
    // The queue itself is not emptied.
    public void resetQueuedStatus()
    {
        if (this.downloadQueue != null)
        {
            Iterator iterator = this.downloadQueue.iterator();
            while (iterator.hasNext())
            {
                String id = ((String)iterator.next()).split("&")[0];
                if (prefs != null)
                {
                    String key = PREF_KEY_PREFIX + id;
                    prefs.edit().putInt(key, 2).commit();
                }
            }
        }
    }

    // Queued states are reset first. webView is then cleared so later executeJs calls do nothing.
    public void destroyWebView()
    {
        Log.d("DEDownload_DemotionMoreFragment", "webview destory");
        resetQueuedStatus();
        if (this.webView != null) {
            this.webView.destroy();
        }
        this.webView = null;
    }

    // Confirm action of the go-home dialog: dismisses this dialog, tears down the WebView and
    // finishes the hosting activity.
    public void positiveButtonOnClick()
    {
        Log.d("DEDownload_DemotionMoreFragment", "positiveButtonOnClick");
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        destroyWebView();
        if (this.activity != null) {
            this.activity.finish();
        }
    }

    // With allowClose, one of three routes is taken: a notification launch opens MajorActivity,
    // double mode opens InterDEmotionStartActivity and single mode opens DemotionCameraActivity.
    // Each route finishes the current activity.
    private void closePage()
    {

        if (this.allowClose)
        {
            if ((notificationUrl != null) && (!notificationUrl.equals("")))
            {
                Intent intent = new Intent(this.activity, MajorActivity.class);
                intent.putExtra("showSplashScreen", false);
                intent.addFlags(71303168);

                this.activity.startActivity(intent);
                this.activity.finish();
            }
            else if (!this.singleDemotion)
            {
                Intent intent = new Intent(this.activity, InterDEmotionStartActivity.class);
                intent.setFlags(67108864);
                this.activity.startActivity(intent);
                this.activity.finish();
                destroyWebView();
            }
            else
            {
                Intent intent = new Intent(this.activity, DemotionCameraActivity.class);
                intent.setFlags(67108864);
                this.activity.startActivity(intent);
                this.activity.finish();
                destroyWebView();
            }
        }

        // Runs in every case. When allowClose is false, this is the only effect.
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
    }

    private class DemotionWebViewClient extends WebViewClient
    {
        private DemotionWebViewClient()
        {
        }

        /**
         * Posts to the UI thread, so the toast works whichever thread calls it, and does nothing
         * without an activity.
         */
        private void showToast(final String msg)
        {
            if (DemotionMoreFragment.this.activity != null) {
                DemotionMoreFragment.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(DemotionMoreFragment.this.activity, msg, 0).show();
                    }
                });
            }
        }

        /**
         * Returns true for every "jscall:" URL, including unknown commands, so the WebView never
         * navigates to one. Other URLs go to the default client.
         */
        public boolean shouldOverrideUrlLoading(WebView webview, String url)
        {
            Log.d("DEDownload_DemotionMoreFragment", "shouldOverrideUrlLoading url=" + url);
            Log.d("DEDownload_DemotionMoreFragment", "shouldOverrideUrlLoading url=" + (DemotionMoreFragment.downloadRequests != null ? Integer.valueOf(DemotionMoreFragment.downloadRequests.size()) : "null"));
            boolean isDefaultUrl = false;
            if (url.startsWith("jscall:"))
            {
                isDefaultUrl = true;
                int index = url.indexOf("jscall:");
                String endStr = url.substring(index + "jscall:".length());
                Log.d("DEDownload_DemotionMoreFragment", "shouldOverrideUrlLoading endStr=" + endStr);
                if (endStr.equals("loaded"))
                {
                    showToast("downloaded!");
                }
                else if (endStr.startsWith("loading:"))
                {
                    showToast("downloading!");
                }
                else if (endStr.startsWith("check:"))
                {
                    // The search runs on the whole URL and finds the first "check:", so
                    // "jscall:check:3&7" yields "3&7".
                    int idx = url.indexOf("check:");
                    endStr = url.substring(idx + "check:".length());
                    Log.d("DEDownload_DemotionMoreFragment", "shouldOverrideUrlLoading check endStr=" + endStr);
                    DemotionMoreFragment.this.checkDownloaded(endStr);
                }
                else if (endStr.startsWith("save:"))
                {
                    int idx = url.indexOf("save:");
                    endStr = url.substring(idx + "save:".length());
                    Log.d("DEDownload_DemotionMoreFragment", "shouldOverrideUrlLoading save endStr=" + endStr);
                    DemotionMoreFragment.this.saveDownloadQueue(endStr, url);
                }
                else if (endStr.startsWith("moji:"))
                {
                    // A theme is selected only when allowClose is false. In every case the page
                    // then closes.
                    if (!DemotionMoreFragment.this.allowClose)
                    {
                        int idx = url.indexOf("moji:");
                        endStr = url.substring(idx + "moji:".length());
                        Log.d("DEDownload_DemotionMoreFragment", "shouldOverrideUrlLoading save endStr=" + endStr);
                        // The two type checks are independent, so the activity's type alone
                        // decides whether selectThemeById or selectTheme runs.
                        if ((DemotionMoreFragment.this.activity instanceof DemotionFragmentActivity)) {
                            ((DemotionFragmentActivity)DemotionMoreFragment.this.activity).selectThemeById(endStr);
                        }
                        if ((DemotionMoreFragment.this.activity instanceof DoubleDemotionFragmentActivity)) {
                            ((DoubleDemotionFragmentActivity)DemotionMoreFragment.this.activity).selectTheme(endStr);
                        }
                    }
                    DemotionMoreFragment.this.closePage();
                }
            }
            else
            {
                isDefaultUrl = super.shouldOverrideUrlLoading(webview, url);
            }
            return isDefaultUrl;
        }

        public void onPageStarted(WebView webview, String url, Bitmap favicon)
        {
            super.onPageStarted(webview, url, favicon);
            Log.d("DEDownload_DemotionMoreFragment", "onPageStarted url=" + url);
        }

        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            Log.d("DEDownload_DemotionMoreFragment", "onPageFinished url=" + url);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("DEDownload_DemotionMoreFragment", "onReceivedError failingUrl=" + failingUrl + "; errorCode=" + errorCode + "; description=" + description);
        }
    }

    // A second completion path: it updates the page and preferences directly, then posts the same
    // success or failure messages that messageHandler handles.
    private class DownloadDemotionListener
            implements NetworkProgressListener
    {
        private DownloadDemotionListener()
        {
        }

        public void onStart(NetworkRequestBase<?> request, RequestState context)
        {
            Log.d("DEDownload_DemotionMoreFragment", "DownloadDemotionListener onStart");
        }

        public void onFinish(NetworkRequestBase<?> request, RequestState context)
        {
            Log.d("DEDownload_DemotionMoreFragment", "DownloadDemotionListener onFinish");
        }

        public void onSuccess(NetworkRequestBase<?> request, RequestState context)
        {
            String filename =  NetworkUtil.getFileNameFromUrl(request.getRequestURL());

            int id = ((Integer)DemotionMoreFragment.this.idByFileName.get(filename)).intValue();
            // The constant is 2, which on the page's scale (see checkDownloaded) means downloaded.
            DemotionMoreFragment.this.sendStatus(id, STATUS_NOT_DOWNLOADED);

            if (DemotionMoreFragment.prefs != null)
            {
                String idStr = PREF_KEY_PREFIX + id;
                DemotionMoreFragment.prefs.edit().putInt(idStr, STATUS_DOWNLOADED).commit();
            }
            Log.d("DEDownload_DemotionMoreFragment", "DownloadDemotionListener onSuccess:" + filename);

            Message message = DemotionMoreFragment.this.messageHandler.obtainMessage();
            // The handler passes obj through getFileNameFromUrl again before looking up the id.
            message.obj = filename;
            message.what = DemotionMoreFragment.MSG_DOWNLOAD_SUCCESS;
            message.sendToTarget();
            DemotionMoreFragment.this.startNextDownload();
        }

        public void onFailure(NetworkRequestBase<?> request, RequestState context)
        {
            Log.d("DEDownload_DemotionMoreFragment", "DownloadDemotionListener onFailure url=" + request.getRequestURL());
            String filename =  NetworkUtil.getFileNameFromUrl(request.getRequestURL());

            int id = ((Integer)DemotionMoreFragment.this.idByFileName.get(filename)).intValue();
            DemotionMoreFragment.this.sendStatus(id, STATUS_ERROR);
            if (DemotionMoreFragment.prefs != null)
            {
                String idStr = PREF_KEY_PREFIX + id;
                DemotionMoreFragment.prefs.edit().putInt(idStr, STATUS_NOT_DOWNLOADED).commit();
            }
            Message message = DemotionMoreFragment.this.messageHandler.obtainMessage();
            message.obj = Integer.valueOf(id);
            message.what = DemotionMoreFragment.MSG_DOWNLOAD_FAILED;
            message.sendToTarget();
            DemotionMoreFragment.this.startNextDownload();
        }

        public void updateProgress(NetworkRequestBase<?> request, RequestState context, long hasRead, long total)
        {
            // Progress is only logged; the page receives no progress updates.
            Log.d("devdownload", "DownloadDemotionListener updateProgress current=" + hasRead + "; total=" + total);
        }
    }
}
