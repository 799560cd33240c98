/*
 * Shows the image or sticker GIFs passed in the launching intent, saves the current GIF, and sends
 * it to chat and social apps. onCreate picks one mode from the extras: a single IMAGEPATH, a GIF
 * list with parallel sticker ids, or a photo list. Page changes reach the handler, which moves
 * selectPosition, selectedPath, shareFilePath and the save state together. Share buttons first
 * call processGifForShare; an empty result means a custom GIF is still building, and ClickProxy
 * replays the click later. Moments, Facebook and Weibo upload the file on a worker thread, and the
 * handler acts on the returned url according to shareTarget.
 */
package com.tencent.zebra.ui.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.s;
import com.facebook.widget.FacebookDialog;
import com.sina.weibo.sdk.api.a.d;
import com.sina.weibo.sdk.api.a.g;
import com.sina.weibo.sdk.api.a.h;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.demotionsticker.DemotionConfig;
import com.tencent.demotionsticker.InterDemotionConfig;
import com.tencent.demotionsticker.ItemConfig;
import com.tencent.demotionsticker.StickerFileUtil;
import com.tencent.demotionsticker.ui.DemotionFragmentActivity;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.social.account.FacebookEventHandler;
import com.tencent.ibg.camera.social.account.FacebookManager;
import com.tencent.ibg.camera.social.account.WeiboManager;
import com.tencent.ibg.camera.social.account.WeiboAccountKeeper;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.ibg.utils.utils.ResourceUtils;
import com.tencent.mojime.GifCache;
import com.tencent.mojime.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.ui.common.BitmapUtil;
import com.tencent.zebra.ui.common.BitmapUtils2;
import com.tencent.zebra.ui.common.ImageRotateView;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.download.HttpRequestTask;
import com.tencent.zebra.util.download.ResponseListener;
import com.tencent.zebra.util.error.SdCardFullException;
import com.tencent.zebra.util.json.JSONException;
import com.tencent.zebra.util.json.JsonMap;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.jpreport.JPReportManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the click listener for every save and share button. The second interface's one
 * callback, a(d) below, takes no action for any response.
 */
public class SaveShareActivity extends Activity implements View.OnClickListener,
        g.b {

    private static final String LOG_TAG = "SaveShareActivity";

    public static final String EXTRA_SPECIFIED_INPUT_IMAGE_PATH = "specified_input_image_path";

    private static final String PLATFORM_KEY = "platform";
    private static final String SCREEN_NAME_KEY = "screenname";
    /**
     * Extra key under which the Weibo branch of the handler passes the local file path to
     * ShareEditActivity.
     */
    private static final String PATH_KEY = "path";

    /**
     * shareToWechatMoments compares getWXAppSupportAPI() against this value. Anything lower shows
     * the timeline-unsupported toast instead of uploading.
     */
    private static final int WECHAT_TIMELINE_MIN_API = 0x21020001;
    /**
     * Bounding box in pixels that correctImageToFitIn applies to the full image body of a
     * non-emoji WeChat chat message.
     */
    private static final int MAX_IMAGE_SIZE = 960;
    /**
     * Bounding box in pixels for thumbnails of files that are not GIFs, before they are turned
     * into thumbData bytes.
     */
    private static final int MAX_THUMB_SIZE = 120;
    private static int ICON_SIZE = 16;

    /**
     * Package names used twice: initViews hides a button unless its package is installed, and the
     * share intents call setPackage so that only that app receives the file.
     */
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    private static final String LINE_PACKAGE = "jp.naver.line.android";

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    // Intent actions and extras
    public static final String EDIT_ACTION = "com.tencent.qpik.EDIT";
    /**
     * Read into fromSavedStuff. When it is true, onResume hides the save button, and onCreate
     * takes the theme and item ids from the GIF file name instead of the extras.
     */
    public static final String EXTRA_STICKER_FROM_MYWORK = "sticker_from_mywork";
    public static final String EXTRA_PHOTO_FROM_MYWORK = "photo_from_mywork";
    public static final String EXTRA_FROM_WATERMARK = "intent_from_watermark";
    /**
     * Result extra that holds savedPositions.size(). Both goBack and finishWithResult set it, so
     * the caller learns how many pages were saved in this session.
     */
    public static final String EXTRA_SAVED_GIF_NUMBER = "intent_saved_gif_number";
    /**
     * Request code for ShareEditActivity. An RESULT_OK return sends one more share report from
     * onActivityResult.
     */
    public static final int REQUEST_CODE_EDIT = 1000;
    /**
     * The GIF path list and the sticker id list under EXTRA_GIFS_MOJI_ID are read together and
     * indexed by the same position.
     */
    public static final String EXTRA_GIFS_LIST_PATH = "gifs_list_path";

    public static final String EXTRA_GIFS_MOJI_ID = "gifs_moji_id";

    public static final String EXTRA_PHOTOS_LIST_PATH = "photos_list_path";
    public static final String EXTRA_SELECT_POSITION = "select_postion";
    public static final String EXTRA_THEME_ID = "INTENT_THEME_ID";
    public static final String EXTRA_ITEM_ID = "INTENT_ITEM_ID";
    public static final String EXTRA_FACE_ID = "INTENT_FACE_ID";
    public static final String EXTRA_STICKER_TYPE = "INTENT_STICKERTYPE";
    public static final String EXTRA_GIF_PATH = "INTENT_GIF_PATH";
    public static final String EXTRA_GIF_POSITION = "INTENT_GIF_POSITION";
    /**
     * Long extra kept in hashCode. Any value other than -1 is inserted before ".gif" in the name
     * of the saved copy.
     */
    public static final String EXTRA_HASHCODE = "INTENT_HASHCODE";

    public static final int SHARE_MODE_ONE = 1;
    public static final int SHARE_MODE_TWO = 2;

    public static final String WECHAT_APP_ID_A = "YOUR_WECHAT_APP_ID_A";
    public static final String WECHAT_APP_ID_B = "YOUR_WECHAT_APP_ID_B";
    public static final String WECHAT_APP_ID_C = "YOUR_WECHAT_APP_ID_C";
    public static final String WECHAT_APP_ID_D = "YOUR_WECHAT_APP_ID_D";

    /**
     * App id used by initWxApi both to create the WeChat API handle and to register it.
     */
    public static final String WECHAT_APP_ID = WECHAT_APP_ID_D;

    /**
     * Passed as the first argument of shareToFacebook from the handler and from the authorization
     * callback.
     */
    private static int SHARE_CODE_FACEBOOK = 3;

    LinearLayout wrapperLayout;
    HorizontalScrollView shareScrollView;
    TextView shareToTextView;
    LinearLayout shareToTipsLayout; // contains shareToTextView
    RelativeLayout bottomBarLayout;
    RelativeLayout previewLayout;
    /**
     * Created lazily by uploadAndShare and reused after that. The handler dismisses it when a
     * response or failure arrives, and onPause dismisses it as well.
     */
    ProgressDialog progressDialog;

    private Button wechatButton;
    private Button wechatMomentButton; // wechat moments
    private Button facebookButton;
    private Button weiboButton;
    private Button whatsappButton;
    private Button lineButton;
    private Button qqButton;
    private Button otherButton;

    /**
     * The "setting_infos" preference file. The Weibo user lookup writes an empty stored name there
     * when it fails.
     */
    private SharedPreferences preferences;

    // weibo
    private com.sina.weibo.sdk.a.b weiboAuthInfo;
    /**
     * Exists only after initWeiboSdk has run. onActivityResult forwards every result to it while
     * it is non-null, which finishes the single sign-on.
     */
    private com.sina.weibo.sdk.a.a.a_2 weiboSsoHandler;
    private h weiboShareHandler;

    private Button saveButton;
    private ImageRotateView imageRotateView;
    private RelativeLayout.LayoutParams previewLayoutParams;

    private ViewPager emotionViewPager;
    private TextView pageIndicator;

    private ShareBroadcastReceiver shareReceiver;

    /**
     * Created in onCreate through initWxApi, before any click can arrive. Both WeChat share paths
     * and the Moments branch of the handler send through it.
     */
    private IWXAPI wxApi;
    /**
     * selectedPath is the file shown and chosen. shareFilePath is the file that uploads and WeChat
     * bitmaps read; in single-image mode a background thread may swap it for a smaller temporary
     * copy, which onDestroy deletes.
     */
    private String selectedPath;
    private String shareFilePath;

    /**
     * Both files are set by updateSaveButton for the current GIF: srcFile is the page's file and
     * destFile has the same name, plus any hashCode suffix, in the GIF work folder. Saving and
     * processGifForShare both rely on them.
     */
    private File destFile;
    private File srcFile;

    /**
     * Sticker identifiers forwarded to every share and save report. hashCode stays -1 when the
     * intent has no EXTRA_HASHCODE, and then no suffix is added to saved names.
     */
    private String themeId = "";
    private String itemId = "";
    private String faceId = "";
    private String stickerType = "";
    private long hashCode = -1;

    /**
     * gifPaths and mojiIds run in parallel. photoPaths is the other list mode. selectPosition
     * indexes whichever list is active, and -1 means nothing is selected yet.
     */
    private ArrayList<String> gifPaths = null;
    private ArrayList<Integer> mojiIds = null;
    private ArrayList<String> photoPaths = null;
    private int selectPosition = -1;
    /**
     * Toggled by tapping the preview image. The back key returns from MODE_FULL_PREVIEW to
     * MODE_LIST before it leaves the screen.
     */
    private int viewMode = MODE_LIST;
    private int imageWidth = 0;
    private int imageHeight = 0;

    private PicturePagerController pagerAdapter = null;
    /**
     * Pager positions saved during this session. Membership restores the saved state when the user
     * pages back, and the size is returned to the caller.
     */
    private Set<Integer> savedPositions = new HashSet<Integer>();
    private int currentPosition = 0;

    private s facebookHelper;
    /**
     * upload target, one of TARGET_WECHAT_MOMENTS, TARGET_FACEBOOK, TARGET_WEIBO
     */
    private int shareTarget = -1;

    /**
     * shareUrl is the "url" field of the upload reply. shareLocalPath is the file last uploaded,
     * which the Weibo edit screen prefers over shareFilePath.
     */
    private String shareUrl = "";
    private String shareLocalPath = "";

    /**
     * Created during construction on the main thread, so every case below runs there. It receives
     * three message kinds: 256 from the pager with the new position in obj, 1 with the upload
     * reply as a String, and 2 when the upload fails.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Example: with five GIFs and obj 2, selectPosition and currentPosition become 2, the
            // indicator reads "3/5", and selectedPath becomes gifPaths.get(2).
            if (msg.what == 256) {
                selectPosition = (Integer) msg.obj;

                currentPosition = selectPosition;
                // Recomputed on every page change so that the save toast and button reflect this
                // page. updateSaveButton then also disables the button if the copy already exists
                // on disk.
                saved = savedPositions.contains(selectPosition);
                updateSaveButton();

                if (pageIndicator != null) {
                    pageIndicator.setText(getPageIndicatorText());
                }

                // The GIF list wins over the photo list. If neither list reaches the position,
                // selectedPath keeps its old value.
                if (gifPaths != null && gifPaths.size() > selectPosition) {
                    selectedPath = gifPaths.get(selectPosition);
                } else if (photoPaths != null
                        && photoPaths.size() > selectPosition) {
                    selectedPath = photoPaths.get(selectPosition);
                }

                // Later uploads and shares read shareFilePath, so it has to follow the visible
                // page.
                shareFilePath = selectedPath;
            }
            if (msg.what == 1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String results = (String) msg.obj;
                // An empty or null body counts as failure. The user stays on this screen, and the
                // dialog is already dismissed.
                if (results == null || results.equals("")) {
                    Toast.makeText(SaveShareActivity.this,
                            getResources().getString(R.string.loading_fail),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // A reply without a "url" key raises JSONException and ends here with a failure
                // toast.
                JsonMap json = new JsonMap(results);
                try {
                    shareUrl = json.getString("url");
                } catch (JSONException e) {
                    Toast.makeText(SaveShareActivity.this,
                            getResources().getString(R.string.loading_fail),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // This branch returns without finishing, because the Facebook dialog callbacks
                // call finishWithResult. When no one is logged in, login runs, and
                // facebookListener shares after authorization with the plain shareUrl, which has
                // no lang suffix.
                if (shareTarget == TARGET_FACEBOOK) {
                    if (FacebookManager.getInstance().isLoggedIn(SaveShareActivity.this)) {
                        String lang = "en";
                        // Example: a country of "TW" sends shareUrl + "&lang=zh-TW". Any country
                        // other than CN or TW gets "en".
                        if (GalleryAppImpl.country.equals("CN")) {
                            lang = "zh-CN";
                        } else if (GalleryAppImpl.country.equals("TW")) {
                            lang = "zh-TW";
                        }

                        shareToFacebook(SHARE_CODE_FACEBOOK,
                                shareUrl + "&lang=" + lang);
                    } else {
                        FacebookManager.getInstance()
                                .login(SaveShareActivity.this);
                    }
                    return;
                } else if (shareTarget == TARGET_WECHAT_MOMENTS) {
                    // The message is built from shareFilePath: a web page object that points at
                    // shareUrl, with a thumbnail decoded from the file.
                    try {
                        WXMediaMessage message = buildWebpageMessage(
                                shareFilePath, shareUrl);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = makeUniqueName("webpage");
                        req.message = message;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;

                        wxApi.sendReq(req);
                    } catch (IOException e) {

                        Toast.makeText(
                                SaveShareActivity.this,
                                getResources().getString(R.string.loading_fail),
                                Toast.LENGTH_SHORT).show();

                        e.printStackTrace();
                    }
                } else if (shareTarget == TARGET_WEIBO) {
                    // The local file and the returned url go to the edit screen. The report is
                    // sent here, and again by onActivityResult if that screen returns RESULT_OK.
                    Intent intent = new Intent(SaveShareActivity.this,
                            ShareEditActivity.class);
                    intent.putExtra(PATH_KEY,
                            TextUtils.isEmpty(shareLocalPath) ? shareFilePath
                                    : shareLocalPath);
                    intent.putExtra("com.mojime.tencent.url", shareUrl);
                    startActivityForResult(intent, REQUEST_CODE_EDIT);
                    reportShare(8, 1008);
                }

                // Reached by the Moments and Weibo branches, and by any other target value. The
                // activity closes with RESULT_OK.
                finishWithResult();
            }

            // The failure toast shows only while the dialog is still up. If onPause already
            // dismissed it, the failure passes silently.
            if (msg.what == 2) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                    Toast.makeText(
                            SaveShareActivity.this,
                            getResources().getString(R.string.loading_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Called on the HttpRequestTask thread. It only posts messages, so all view work happens on
     * the handler's thread.
     */
    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onGetResponseSucceed(byte[] response, int responseCode) {
            Message message = handler.obtainMessage();
            message.what = 1;
            // The bytes are decoded with the platform default charset before the JSON is parsed.
            message.obj = new String(response);
            handler.sendMessage(message);
        }

        @Override
        public void onGetResponseSucceed(String response, int responseCode) {

        }

        @Override
        public void onGetResponseFailed(Exception exception, int responseCode) {

            Log.i("zedpushservice", "ongetResponseFail " + exception.getMessage());
            Message message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
        }

        @Override
        public void onCloseReaderFailed(Exception exception) {

        }
    };

    /**
     * Registered in onResume and removed in onPause. Only authorization success acts: it reposts
     * the Facebook share to the UI thread.
     */
    private FacebookEventHandler facebookListener = new FacebookEventHandler() {

        @Override
        public void onFacebookShareSucceed() {

        }

        @Override
        public void onFacebookShareDoing() {

        }

        @Override
        public void onFacebookRequestUsername() {

        }

        @Override
        public void onFacebookRequestPublicPermission() {

        }

        @Override
        public void onFacebookAuthorizeSucceed() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    shareToFacebook(SHARE_CODE_FACEBOOK, shareUrl);
                }
            });
        }
    };

    /**
     * Must run after setContentView, and after gifPaths and selectPosition are set, because
     * updateSaveButton reads them through getCurrentPath.
     */
    private void initViews() {
        wechatButton = (Button) findViewById(R.id.saveshare_wechat);
        wechatMomentButton = (Button) findViewById(R.id.saveshare_wechat_moment);

        facebookButton = (Button) findViewById(R.id.saveshare_facebook);
        weiboButton = (Button) findViewById(R.id.saveshare_weibo);
        qqButton = (Button) findViewById(R.id.saveshare_qq);
        otherButton = (Button) findViewById(R.id.saveshare_other);

        shareScrollView = (HorizontalScrollView) findViewById(R.id.scroll);
        shareToTextView = (TextView) findViewById(R.id.shareTo);
        shareToTipsLayout = (LinearLayout) findViewById(R.id.sharetotips);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.saveshare_bottom_bar);

        whatsappButton = (Button) findViewById(R.id.saveshare_whatsapp);
        lineButton = (Button) findViewById(R.id.saveshare_line);

        previewLayout = (RelativeLayout) findViewById(R.id.thuimLayout);

        emotionViewPager = (ViewPager) findViewById(R.id.dialog_share_emotion_viewpager);
        pageIndicator = (TextView) findViewById(R.id.emotion_page_item);
        imageRotateView = (ImageRotateView) findViewById(R.id.thuim);
        LinearLayout preview = (LinearLayout) findViewById(R.id.saveshare_preview_linear);

        // Centers the preview container in its parent when the layout provides one.
        if (preview != null) {
            previewLayoutParams = (RelativeLayout.LayoutParams) preview
                    .getLayoutParams();
        }

        if (previewLayoutParams != null) {
            previewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        // The QQ, WhatsApp and LINE buttons appear only when the matching package resolves, so
        // their intents are not sent to missing apps.
        qqButton.setVisibility(isPackageInstalled(QQ_PACKAGE) ? View.VISIBLE
                : View.GONE);
        whatsappButton.setVisibility(isPackageInstalled(WHATSAPP_PACKAGE) ? View.VISIBLE
                : View.GONE);
        lineButton.setVisibility(isPackageInstalled(LINE_PACKAGE) ? View.VISIBLE
                : View.GONE);

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        RelativeLayout coverButton = (RelativeLayout) findViewById(R.id.top_cover);
        if (coverButton != null) {
            coverButton.setOnClickListener(this);
        }

        if (saveButton != null) {
            updateSaveButton();
        }

        if (imageRotateView != null) {
            // Tapping the tilted preview switches between the list layout and the full-screen
            // layout.
            imageRotateView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (viewMode == MODE_LIST) {
                        showFullPreview();
                    } else if (viewMode == MODE_FULL_PREVIEW) {
                        showListPreview();
                    }
                }
            });
        }

        goBackButton = (Button) findViewById(R.id.saveshare_go_back_to_camera);
        if (goBackButton != null) {
            goBackButton.setOnClickListener(this);
        }

        if (saveButton != null) {
            saveButton.setTypeface(FontUtils.getTypeface(2));
        }

        if (goBackButton != null) {
            goBackButton.setTypeface(FontUtils.getTypeface(2));
        }
    }

    /**
     * True once the current page has been saved in this session. A save click then only shows the
     * already-saved toast.
     */
    boolean saved = false;

    /**
     * Hides the save button when there is no current GIF, as with a single image or a photo list.
     * Otherwise it sets srcFile and destFile and greys the button out if destFile exists. Example:
     * current "/d/a.gif" with hashCode 77 gives destFile "a77.gif" in the GIF work folder. replace
     * acts on every ".gif" in the name, not only the ending.
     */
    private void updateSaveButton() {

        String curPath = getCurrentPath();
        if (curPath == null) {
            Log.i("saveshare", "curpath null");
            saveButton.setVisibility(View.GONE);
        } else {
            srcFile = new File(curPath);

            String gifName = srcFile.getName();

            if (hashCode != -1) {
                gifName = gifName.replace(".gif", hashCode + ".gif");
            }

            destFile = new File(StickerFileUtil.getGifWorkDir(), gifName);
            if (destFile.exists()) {
                Log.i("saveshare", "dfile exitst");
                saveButton.setClickable(false);
                saveButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.buttonrose_unclickable));
            } else {
                saveButton.setClickable(true);
                saveButton.setBackgroundResource(R.drawable.btn_rose_bg);
            }
        }
    }

    /**
     * Uses the native share dialog when the Facebook app supports it, with caption, description,
     * link and app name; otherwise it falls back to the web feed dialog. The feed path reads the
     * shareUrl field rather than this parameter.
     */
    private void shareToFacebook(int shareCode, String shareUrl) {
        if (com.facebook.widget.FacebookDialog.a(getApplicationContext(),
                com.facebook.widget.FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog shareDialog = new FacebookDialog.l(this)
                    .c(getString(R.string.facebook_share_caption))
                    .d(getString(R.string.facebook_share_description))
                    .e(shareUrl).a("MojiMe").a();

            facebookHelper.a(shareDialog.a());
        } else {
            shareToFacebookFeed();
        }
    }

    /**
     * The feed dialog posts name, description, caption and link under the active session. The
     * callback below closes the screen for success, cancel and error alike.
     */
    private void shareToFacebookFeed() {
        Bundle params = new Bundle();
        params.putString("name", getString(R.string.app_name));
        params.putString("description",
                getString(R.string.facebook_share_description));
        params.putString("caption", getString(R.string.facebook_share_caption));
        params.putString("link", shareUrl);

        com.facebook.widget.h.d feedDialog = new com.facebook.widget.h.d(SaveShareActivity.this,
                Session.getActiveSession(), params);

        feedDialog.a(new com.facebook.widget.h.e() {

            @Override
            public void a(Bundle values, FacebookException error) {
                if (error == null) {
                    final String postId = values.getString("post_id");
                    // A post_id means the post went through. Only then is the success report sent.
                    if (postId != null) {
                        Toast.makeText(
                                SaveShareActivity.this,
                                getResources().getString(
                                        R.string.facebook_share_success),
                                Toast.LENGTH_SHORT).show();

                        reportShare(8, 1003);
                    } else {
                        Toast.makeText(
                                SaveShareActivity.this,
                                getResources().getString(
                                        R.string.facebook_share_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof FacebookOperationCanceledException) {

                    Toast.makeText(
                            SaveShareActivity.this,
                            getResources().getString(
                                    R.string.facebook_share_fail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            SaveShareActivity.this,
                            getResources().getString(
                                    R.string.facebook_share_fail),
                            Toast.LENGTH_SHORT).show();
                }
                finishWithResult();

            }
        });
        feedDialog.a().show();
    }

    /**
     * Example: selectPosition 0 with four GIFs gives "1/4". An empty GIF list falls back to the
     * photo count, and if both are null the total is 0.
     */
    private String getPageIndicatorText() {
        int itemCount = 0;
        if (gifPaths != null && gifPaths.size() > 0) {
            itemCount = gifPaths.size();
        }

        if (itemCount == 0 && photoPaths != null) {
            itemCount = photoPaths.size();
        }

        return "" + (selectPosition + 1) + "/" + itemCount;
    }

    private void initWxApi() {
        Log.d(LOG_TAG, "init create WXAPI");
        // The third argument is false, and the same app id is then registered so that sendReq
        // calls are accepted.
        wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        wxApi.registerApp(WECHAT_APP_ID);

        PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Forwards the result, in order, to the Weibo sign-on handler, the edit-screen report, the
     * Facebook session and the Facebook helper. The helper's callbacks decide the toast and close
     * the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weiboSsoHandler != null) {
            weiboSsoHandler.a(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
            reportShare(8, 1008);
        }

        Session.getActiveSession().onActivityResult(this, requestCode,
                resultCode, data);
        facebookHelper.a(requestCode, resultCode, data, new com.facebook.widget.FacebookDialog.b() {

            @Override
            public void a(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Toast.makeText(
                        SaveShareActivity.this,
                        getResources().getString(R.string.facebook_share_fail),
                        Toast.LENGTH_SHORT).show();

                finishWithResult();
            }

            @Override
            public void a(FacebookDialog.PendingCall pendingCall, Bundle data) {
                String postId = com.facebook.widget.FacebookDialog
                        .b(data);
                // A null post id or "cancel" counts as failure. Either way the screen then closes
                // with RESULT_OK.
                if (postId == null || postId.equals("cancel")) {
                    Toast.makeText(
                            SaveShareActivity.this,
                            getResources().getString(
                                    R.string.facebook_share_fail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            SaveShareActivity.this,
                            getResources().getString(
                                    R.string.facebook_share_success),
                            Toast.LENGTH_SHORT).show();

                    reportShare(8, 1003);
                }
                finishWithResult();
            }
        });
    }

    /**
     * Sends one sticker share report with the current ids and fromSavedStuff. Buttons pair a
     * board-5 code at tap time with a board-8 code once the target is reached, such as WhatsApp
     * 5/1018 then 8/1009.
     */
    public void reportShare(int board, int browseType) {
        WatermarkShow.getInstance().reportStickerShare(board, browseType,
                itemId, themeId, faceId, stickerType, fromSavedStuff);
    }

    /**
     * Returns a new bitmap of the same size and config: the rectangle is filled with baseColor
     * first, then the source is drawn on top, so transparent areas show the color. The input
     * bitmap is left as it is.
     */
    public static Bitmap addBackground(int baseColor, Bitmap bitmap) {
        Paint color = new Paint();
        color.setColor(baseColor);
        Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(dstbmp);
        canvas.drawRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(), color);
        canvas.drawBitmap(bitmap, 0f, 0f, color);
        return dstbmp;
    }

    /**
     * Returns null when there is no GIF list, no id list, no selection, or the sticker has no
     * enabled word config. Otherwise it returns what GifCache gives: an empty string while
     * building, or a finished path. srcFile and destFile must already match the current page.
     */
    private String processGifForShare(View v) {
        String customedGifPath = null;
        
        if (gifPaths == null || mojiIds == null || selectPosition < 0)
            return customedGifPath;

        String gifPath = gifPaths.get(selectPosition);
        Integer itemId = mojiIds.get(selectPosition);
        DemotionConfig config;
        
        // True only when stickerType is exactly "2". Those ids are looked up in
        // InterDemotionConfig instead of DemotionConfig.
        if ("2".compareTo(stickerType) == 0) {
            config = InterDemotionConfig.getInstance();
        } else {
            config = DemotionConfig.getInstance();
        }
        
        ItemConfig item = config.getSticker(itemId);
        if (item != null 
                && item.wordConfig != null
                && item.wordConfig.enabled) {
            Log.d(LOG_TAG, "start predowith gif path=" + srcFile.getAbsolutePath() + ";moji id=" + item.index);
            
            // With a null view no callback is registered. The save button calls it this way, while
            // share buttons pass themselves so that ClickProxy can replay them.
            customedGifPath = GifCache.getInstance().getGifPathWithCallback(
                    item, srcFile.getAbsolutePath(), destFile.getAbsolutePath(), v == null 
                    ? null : new ClickProxy(v));
        }
        
        return customedGifPath;
    }
    
    /**
     * Callback from GifCache when a custom GIF is ready. It posts onClick for the stored button to
     * the main looper, so the same case runs again and gets the finished path.
     */
    private class ClickProxy implements GifCache.GifCallback {

        View view;
        public ClickProxy(View v) {
            view = v;
        }

        @Override
        public boolean onGifBuilt(Integer ctx, String result) {
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    onClick(view);
                }
            });
            return false;
        }
    };

    /**
     * The share cases share one shape. A null from processGifForShare means the default file is
     * used, an empty string means the case stops and waits for ClickProxy, and any other value is
     * the file to send.
     */
    @Override
    public void onClick(View v) {
        Util.DisplayInfo("SaveShareActivity onClick " + v.getId());
        
        switch (v.getId()) {
            case R.id.top_cover: {
                finishWithResult();
                break;
            }
            case R.id.save: {
                if (saved) {
                    Toast.makeText(this,
                            ResourceUtils.getString(R.string.already_save_suss_tips),
                            Toast.LENGTH_SHORT).show();
                    
                    break;
                }
                
                boolean copied = false;
                // Passing null registers no rebuild callback. A null result means a plain file
                // copy. Any non-null result, even an empty one while the GIF is still building,
                // counts as saved without copying.
                if (processGifForShare(null) == null) {
                    copied = StickerFileUtil.copyFile(srcFile.getAbsolutePath(),
                            destFile.getAbsolutePath());
                } else {
                    copied = true; //ignore copy file
                }
                    
                if (copied) {
                    Toast.makeText(this, ResourceUtils.getString(R.string.save_suss_tips),
                            Toast.LENGTH_SHORT).show();

                    Log.d("DataReport", "reportShareStickers isFromSavedStuff="
                            + fromSavedStuff + "; stickerid=" + faceId
                            + "; stickersetid=" + faceId + "; stickertype="
                            + stickerType);

                    ReportInfo reportInfo = ReportInfo.create(20, 4);
                    reportInfo.setStickersetid(themeId);
                    reportInfo.setStickerid(itemId);
                    reportInfo.setStickerhead(faceId);
                    reportInfo.setStickertype(stickerType);
                    reportInfo.setRet(0);
                    DataReport.getInstance().report(reportInfo);

                    // Recording the position keeps the button disabled when the user pages away
                    // and back, and adds one to the count returned on exit.
                    savedPositions.add(currentPosition);
                    saved = true;
                    saveButton.setClickable(false);
                    saveButton.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.buttonrose_unclickable));
                    
                } else {
                    Toast.makeText(this, ResourceUtils.getString(R.string.save_failed_tips),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.saveshare_go_back_to_camera:
                finishWithResult();
                
                break;
            case R.id.saveshare_wechat: {
                String customGif = processGifForShare(v);
                if (customGif != null && customGif.length() == 0) {
                    break; // waiting for the gif to be built
                }
                
                shareToWechat(customGif == null ? shareFilePath : customGif);
                
                break;
            }
            case R.id.saveshare_wechat_moment:
                // Declared here without braces, so the later cases of this switch reuse the same
                // variable by assignment.
                String customGif = processGifForShare(v);
                if (customGif != null && customGif.length() == 0) {
                    break; // waiting for the gif to be built
                }
                
                shareToWechatMoments(customGif == null ? shareFilePath : customGif);
                
                break;
            case R.id.saveshare_facebook:
                customGif = processGifForShare(v);
                if (customGif != null && customGif.length() == 0) {
                    break; // waiting for the gif to be built
                }
                
                // Only the upload starts here. The Facebook share itself runs from the handler
                // once the server returns a url.
                reportShare(5, 1003);
                this.uploadAndShare(TARGET_FACEBOOK, customGif == null 
                        ? shareFilePath : customGif);
                
                break;
            case R.id.saveshare_other: {
                customGif = processGifForShare(v);
                if (customGif != null && customGif.length() == 0) {
                    break; // waiting for the gif to be built
                }
                
                reportShare(5, 1007);
                // Sends the file to any app that accepts image/gif through a chooser. It uses
                // selectedPath rather than shareFilePath, and the second report is sent even when
                // no app can take it.
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                emailIntent.setType("image/gif");
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
                        + (customGif == null ? selectedPath : customGif)));
                emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.mail_share_subject));
                emailIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        getResources().getString(
                                R.string.saveshare_item_other_content));
                final Intent chooserIntent = Intent.createChooser(emailIntent,
                        getResources().getString(R.string.saveshare_other_title));
                try {
                    this.startActivityForResult(chooserIntent, REQUEST_CODE_EMAIL_SHARE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.saveshare_email_error),
                            Toast.LENGTH_SHORT).show();
                }
                
                reportShare(8, 1007);
                break;
            }
            case R.id.saveshare_qq: {
                customGif = processGifForShare(v);
                if (customGif != null && customGif.length() == 0) {
                    break; // waiting for the gif to be built
                }
                
                reportShare(5, 1019);
                // Opens QQ's JumpActivity by explicit component name. The button is visible only
                // when the QQ package is installed.
                this.shareToQQ(customGif == null ? selectedPath : customGif);
                reportShare(8, 1010);
                
                break;
            }
            case R.id.saveshare_weibo: {
                customGif = processGifForShare(v);
                if (customGif != null && customGif.length() == 0) {
                    break; // waiting for the gif to be built
                }
                
                reportShare(5, 1017);
                // Counts as authorized when the token in memory is valid or WeiboManager reports
                // authorization. Otherwise sign-on starts, and WeiboAuthCallback uploads
                // shareFilePath after it, not the custom GIF.
                boolean isAuth = false;
                if (WeiboManager.getInstance().accessToken != null
                        && WeiboManager.getInstance().accessToken.a()) {
                    isAuth = true;
                } else if(WeiboManager.getInstance().isAuthorized(this)) {
                    isAuth = true;
                }
                
                if(isAuth) {
                    uploadAndShare(TARGET_WEIBO, customGif == null ? shareFilePath : customGif);
                } else {
                    initWeiboSdk();
                }
                
                break;
            }
            case R.id.saveshare_whatsapp: {
                customGif = processGifForShare(v);
                if (customGif != null && customGif.length() == 0) {
                    break; // waiting for the gif to be built
                }
                
                reportShare(5, 1018);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
                        + (customGif == null ? selectedPath : customGif)));
                shareIntent.setType("image/gif");
                // setPackage limits the send to WhatsApp alone, so no chooser appears.
                shareIntent.setPackage(WHATSAPP_PACKAGE);
                startActivity(shareIntent);
                reportShare(8, 1009);
                
                break;
            }
            case R.id.saveshare_line: {
                customGif = processGifForShare(v);
                if (customGif != null && customGif.length() == 0) {
                    break; // waiting for the gif to be built
                }
                
                reportShare(5, 1020);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
                        + (customGif == null ? selectedPath : customGif)));
                shareIntent.setType("image/gif");
                shareIntent.setPackage(LINE_PACKAGE);
                startActivity(shareIntent);
                reportShare(8, 1011);
                
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Any name that getPackageInfo cannot resolve returns false, after the exception is logged.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        return packageInfo != null;
    }

    private void shareToQQ(String path) {
        Intent shareToQQIntent = new Intent(Intent.ACTION_SEND);
        shareToQQIntent.setClassName("com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity");
        shareToQQIntent.setType("image/gif");
        shareToQQIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        startActivity(shareToQQIntent);
    }

    /**
     * Callback of the interface imported from the Weibo SDK. Every value of response.b takes the
     * default branch, so it has no effect.
     */
    @Override
    public void a(d response) {

        switch (response.b) {
            default:
                break;
        }
    }

    /**
     * Registered in onResume for NEW_GIF_ACTION. New GIFs are taken only when the intent's theme
     * id matches the one this screen shows.
     */
    private class ShareBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DemotionFragmentActivity.NEW_GIF_ACTION)) {
                int themeIdInt = intent.getIntExtra(
                        EXTRA_THEME_ID, -1);

                // The int extra is compared as text. For example, themeId "7" and extra 7 match,
                // while a missing extra gives "-1".
                if (themeId.equals(themeIdInt + "")) {
                    gifPaths = intent
                            .getStringArrayListExtra(EXTRA_GIFS_LIST_PATH);
                    mojiIds = intent
                            .getIntegerArrayListExtra(EXTRA_GIFS_MOJI_ID);
                    Log.i("newGifre", "get " + gifPaths);
                    pagerAdapter.addPaths(gifPaths, mojiIds);
                    // The pager skips missing and known paths, so both lists are read back from it
                    // and keep the same indices as its pages.
                    gifPaths = new ArrayList<String>(pagerAdapter.paths);
                    mojiIds = pagerAdapter.stickerIds != null
                            ? new ArrayList<Integer>(pagerAdapter.stickerIds) : null;
                }
            } else if (intent.getAction()
                    .equals("brocast_wx_action_code")) {
                Log.i("SaveShareActivitywx", "errcode: get");
                finishWithResult();
            }
        }
    }

    /**
     * Checks only the last three characters, ignoring case: "a.GIF" and even "agif" pass, but
     * "gif" itself fails because the length must exceed 3.
     */
    private boolean isGifPath(String path) {
        int len = path.length();
        if (len > 3) {
            String ext = path.substring(len - 3);
            if (ext.equalsIgnoreCase("gif")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule for "jpg": "b.JPG" passes, but "b.jpeg" does not.
     */
    private boolean isJpgPath(String path) {
        int len = path.length();
        if (len > 3) {
            String ext = path.substring(len - 3);
            if (ext.equalsIgnoreCase("jpg")) {
                return true;
            }
        }

        return false;
    }

    /**
     * shareToWechat calls this with false, so a GIF goes out as an emoji object read from path.
     * Other files are sent as an image built from shareFilePath and fitted into 960x960. The
     * thumbnail is the decoded GIF with its background color replaced, or shareFilePath fitted
     * into 120x120.
     */
    private WXMediaMessage buildWechatEmojiMessage(boolean enableWechatEmoji,
            String path) throws IOException {
        Bitmap bitmap = null;
        Log.i("SaveShareActivity", "wiexin crash 2.1 " + path);
        boolean isGifPath = isGifPath(path);
        WXMediaMessage message = new WXMediaMessage();
        if (isGifPath && !enableWechatEmoji) {
            WXEmojiObject emoji = new WXEmojiObject(path);
            message.mediaObject = emoji;
        } else {
            bitmap = QPUtil.getOrResizeBitmap(shareFilePath, true);

            Bitmap bitmapDst = QPUtil.correctImageToFitIn(bitmap, MAX_IMAGE_SIZE,
                    MAX_IMAGE_SIZE);
            WXImageObject imgObj = new WXImageObject(bitmapDst);
            message.mediaObject = imgObj;
            bitmap.recycle();
            bitmapDst.recycle();
            bitmap = null;
            bitmapDst = null;
        }

        if (isGifPath) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // BitmapFactory decodes only the first frame of a GIF, so the thumbnail is a still
            // picture. ARGB_8888 keeps its transparency for the background replacement.
            bitmap = BitmapFactory.decodeFile(path, options);
            bitmap = BitmapUtils2.replaceBackgroundColor(bitmap, -394760,
                    true);
            if (bitmap != null) {
                byte[] thumb = QPUtil.bmpToByteArray(bitmap, true);
                message.thumbData = thumb;
            }
        } else {
            bitmap = QPUtil.getOrResizeBitmap(shareFilePath, true);
            Bitmap srcBitmap = QPUtil.correctImageToFitIn(bitmap,
                    MAX_THUMB_SIZE, MAX_THUMB_SIZE);
            bitmap.recycle();
            bitmap = srcBitmap;
            byte[] thumb = QPUtil.bmpToByteArray(bitmap, true);
            message.thumbData = thumb;
        }

        return message;
    }

    // Copies the bitmap with fully transparent pixels turned white
    private Bitmap replaceTransparentPixels(Bitmap src) {
        if (src == null) {
            return null;
        }

        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = src.getPixel(x, y);
                // Color.TRANSPARENT is 0, so only pixels that are exactly zero change. A pixel
                // with zero alpha but non-zero color channels is copied as it is.
                if (pixel == Color.TRANSPARENT) {
                    pixel = Color.WHITE;
                }

                dst.setPixel(x, y, pixel);
            }
        }

        // The source is recycled here, so callers must use only the returned copy.
        src.recycle();

        return dst;
    }

    /**
     * For a GIF with isWechat set, the body is a web page pointing at openUrl; otherwise it is an
     * image from shareFilePath. The thumbnail comes from a 200x200 fitted decode of a GIF with
     * transparent pixels made white, or a 120x120 copy for a jpg. Other extensions get no
     * thumbnail.
     */
    private WXMediaMessage buildWechatMessage(boolean isWechat, String path,
            String openUrl) throws IOException {
        Bitmap bitmap = null;
        boolean isGifPath = isGifPath(path);
        boolean isJpgPath = isJpgPath(path);
        WXMediaMessage message = new WXMediaMessage();
        if (isGifPath && isWechat) {
            WXWebpageObject webpage = new WXWebpageObject(openUrl);
            message.mediaObject = webpage;
        } else {
            bitmap = QPUtil.getOrResizeBitmap(shareFilePath, true);
            WXImageObject imgObj = new WXImageObject(bitmap);
            message.mediaObject = imgObj;

            bitmap.recycle();
            bitmap = null;
        }

        if (isGifPath) {
            // Thumbnail decoded from the gif file
            bitmap = BitmapUtil.decodeFile(new File(path),
                    200,
                    200, BitmapUtil.ResizeMode.Fit);
            if (bitmap != null) {
                bitmap = replaceTransparentPixels(bitmap);
                message.setThumbImage(bitmap);

                bitmap.recycle();
                bitmap = null;
            }
        } else if (isJpgPath) {
            // For a jpg the image body built above is replaced by a new one from shareFilePath
            // before the thumbnail is made.
            bitmap = QPUtil.getOrResizeBitmap(shareFilePath, true);
            WXImageObject imgObj = new WXImageObject(bitmap);
            message.mediaObject = imgObj;

            Bitmap srcBitmap = QPUtil.correctImageToFitIn(bitmap, MAX_THUMB_SIZE, MAX_THUMB_SIZE);
            bitmap.recycle();

            bitmap = srcBitmap;
            byte[] thumb = QPUtil.bmpToByteArray(bitmap, true);
            message.thumbData = thumb;
        }

        return message;
    }

    /**
     * Builds a message only when filePath ends in ".gif", which is case-sensitive here. It then
     * holds a web page object for openUrl, the Moments title and a thumbnail from the decoded GIF.
     * Any other path returns null.
     */
    private WXMediaMessage buildWebpageMessage(String filePath, String openUrl)
            throws IOException {
        WXMediaMessage message = null;

        if (filePath.endsWith(".gif")) {

            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = openUrl;
            message = new WXMediaMessage(webpage);
            bitmap = BitmapFactory.decodeFile(filePath, options);
            bitmap = BitmapUtils2.replaceBackgroundColor(bitmap, -394760, true);
            message.title = getString(R.string.wechat_moment_share_title_txt);
            byte[] thumb = QPUtil.bmpToByteArray(bitmap, true);
            message.thumbData = thumb;
        }

        return message;
    }

    /**
     * Checks that WeChat is installed twice, through the package manager and through the SDK, then
     * checks the supported API level before it uploads. The upload reply then takes the Moments
     * branch of the handler.
     */
    private void shareToWechatMoments(String filePath) {
        if (!isWechatInstalled(this)) {
            showInstallWechatDialog();
        } else {
            reportShareEvent("friends");
            Util.DisplayInfo("SaveShareActivity saveshare_friends ");
            reportShare(5, 1002);

            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.wechatnotinstalled),
                        Toast.LENGTH_SHORT).show();
            } else {
                reportShare(8, 1002);
                if (wxApi.getWXAppSupportAPI() < WECHAT_TIMELINE_MIN_API) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.wechat_timeline_unsupported),
                            Toast.LENGTH_SHORT).show();
                } else {
                    uploadAndShare(TARGET_WECHAT_MOMENTS, filePath);
                }
            }
        }
    }

    /**
     * Reads the whole file into memory on the main thread, records shareTarget and shareLocalPath,
     * then posts the bytes to SHARE_UPLOAD_URL on a new thread. The dialog cannot be cancelled, so
     * it stays up until the handler or onPause dismisses it.
     */
    private void uploadAndShare(int target, String filePath) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(
                    R.string.face_building));
            progressDialog.setIcon(null);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();

        this.shareTarget = target;
        File file = new File(filePath);
        try {
            byte[] buffer = readFileBytes(file);
            shareLocalPath = filePath;

            Thread faceThread = new Thread(new HttpRequestTask(
                    AddressUtil.SHARE_UPLOAD_URL, responseListener, buffer));
            faceThread.start();

        } catch (Exception e) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

                Toast.makeText(
                        SaveShareActivity.this,
                        getResources().getString(R.string.loading_fail),
                        Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null file or for a file that yields fewer bytes than its length. Example:
     * for 1000 bytes, reads of 600 and then 400 bring offset to 1000 and return the buffer. End of
     * file at 600 returns null.
     */
    public static byte[] readFileBytes(File file) throws Exception {
        byte[] buffer = null;

        if (file == null) {
            return buffer;
        }

        InputStream inputStream = new FileInputStream(file);
        int len = (int) file.length();
        if (len > Integer.MAX_VALUE) {
            System.out.println("this file is max ");
            inputStream.close();
            return buffer;
        }

        buffer = new byte[len];
        int offset = 0;
        // read may return fewer bytes than asked, so the loop continues until the buffer is full
        // or read returns -1.
        while (offset < buffer.length) {
            int readSize = inputStream.read(buffer, offset, buffer.length
                    - offset);
            if (readSize < 0) {
                break;
            }
            offset += readSize;
        }

        if (offset != buffer.length) {
            System.out.println("file length is error");
            inputStream.close();
            buffer = null;
            return buffer;
        }

        inputStream.close();
        return buffer;
    }

    /**
     * Sends an emoji or image message to a chat session. The screen closes after sending, even
     * when building the message throws. A null or empty path stops after the reports.
     */
    private void shareToWechat(String filePath) {

        if (!isWechatInstalled(this)) {
            showInstallWechatDialog();
        } else {
            reportShareEvent("wechart");
            reportShare(5, 1001);

            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.wechatnotinstalled),
                        Toast.LENGTH_SHORT).show();
            } else {
                reportShare(8, 1001);
                if (filePath != null && !filePath.equals("")) {
                    WXMediaMessage message;
                    try {
                        message = buildWechatEmojiMessage(false, filePath);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = message;
                        // Each request gets a transaction name of "img" plus the current time in
                        // milliseconds.
                        req.transaction = makeUniqueName("img");
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        wxApi.sendReq(req);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finishWithResult();
                }
            }
        }
    }

    private void setClickListeners() {
        if (wechatButton != null) {
            wechatButton.setOnClickListener(this);
        }
        if (wechatMomentButton != null) {
            wechatMomentButton.setOnClickListener(this);
        }
        if (facebookButton != null) {
            facebookButton.setOnClickListener(this);
        }

        if (weiboButton != null) {
            weiboButton.setOnClickListener(this);
        }

        if (qqButton != null) {
            qqButton.setOnClickListener(this);
        }

        if (otherButton != null) {
            otherButton.setOnClickListener(this);
        }

        if (whatsappButton != null) {
            whatsappButton.setOnClickListener(this);
        }

        if (lineButton != null) {
            lineButton.setOnClickListener(this);
        }
    }

    /**
     * Opens the store page for the Instagram app through a market link. If no activity resolves
     * that link, it opens the web store page instead.
     */
    @SuppressLint("newApi")
    private void showInstagramDialog() {
        AlertDialog.Builder build;
        // Below API 11 the builder has no theme or icon attribute. From 11 on it uses the Holo
        // light theme with the alert icon.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            build = new AlertDialog.Builder(this);
        } else {
            build = new AlertDialog.Builder(this,
                    AlertDialog.THEME_HOLO_LIGHT);
            build.setIconAttribute(android.R.attr.alertDialogIcon);
        }

        build.setMessage(R.string.install_instagram_msg)
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent marketLaunch = new Intent();
                                marketLaunch.setData(Uri
                                        .parse("market://details?id=com.instagram.android"));
                                marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (marketLaunch.resolveActivity(getPackageManager()) != null) {
                                    startActivity(marketLaunch);
                                } else {
                                    Intent marketLaunchBackup = new Intent(
                                            Intent.ACTION_VIEW);
                                    marketLaunchBackup
                                            .setData(Uri
                                                    .parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
                                    startActivity(marketLaunchBackup);
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showInstallWechatDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.install_wechat_msg)
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent intent = new Intent();
                                    intent.setData(Uri
                                            .parse("market://details?id=com.tencent.mm"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.cancel, null)
                    .create().show();

        } else {
            builder = new AlertDialog.Builder(this,
                    AlertDialog.THEME_HOLO_LIGHT);

            builder.setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(R.string.install_wechat_msg)
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent intent = new Intent();
                                    intent.setData(Uri
                                            .parse("market://details?id=com.tencent.mm"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.cancel, null)
                    .create().show();
        }
    }

    /**
     * Reads the imageWidth and imageHeight fields rather than its parameters. Callers pass the
     * same values. Landscape images are bounded by 90% of the shorter screen side, others by 20%.
     * Smaller images keep their size; larger ones shrink with their aspect ratio.
     */
    private void adjustPreviewSize(int w, int h) {
        RelativeLayout.LayoutParams params = null;
        float ratio;
        int width = 0;
        int height = 0;
        int minParentWidth = WatermarkShow.getInstance().mScreenMin * 2 / 10;
        if (imageWidth > imageHeight) {
            minParentWidth = WatermarkShow.getInstance().mScreenMin * 9 / 10;
        }

        if (imageWidth < minParentWidth) {
            width = imageWidth;
            height = imageHeight;
        } else {
            ratio = (float) imageWidth / (float) minParentWidth;
            width = minParentWidth;

            // Example with a shorter side of 1080: 1200x900 has a bound of 972, so the view
            // becomes 972x729. A 600x800 image has a bound of 216, so it becomes 216x288.
            height = (int) ((float) imageHeight / ratio);
        }

        params = new RelativeLayout.LayoutParams(width, height);

        if (imageRotateView != null) {
            imageRotateView.setLayoutParams(params);
        }
    }

    /**
     * Decodes the image only to learn its size, recycles it, and then lets the view load the path
     * itself. The view is tilted by 3 degrees and padded inside its frame.
     */
    private void loadPreviewImage() {
        if (selectedPath == null) {
            return;
        }

        Bitmap bitmap = QPUtil.getOrResizeBitmap(selectedPath, true);
        if (bitmap == null) {
            return;
        }

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        adjustPreviewSize(imageWidth, imageHeight);

        bitmap.recycle();
        bitmap = null;

        if (imageRotateView != null) {
            imageRotateView.setImagePath(selectedPath);
            imageRotateView.setRotationDegrees(3);

            imageRotateView.setBorderResId(R.drawable.share_photo_cutline);

            imageRotateView
                    .setInnerBounds(
                            (int) getResources()
                                    .getDimension(
                                            R.dimen.share_picture_frame_in_padding_left),
                            (int) getResources()
                                    .getDimension(
                                            R.dimen.share_picture_frame_in_padding_right),
                            (int) getResources()
                                    .getDimension(
                                            R.dimen.share_picture_frame_in_padding_top),
                            (int) getResources()
                                    .getDimension(
                                            R.dimen.share_picture_frame_in_padding_bottom));
        }
    }

    /**
     * The two values of viewMode, switched by tapping the preview and by the back key.
     */
    private static final int MODE_FULL_PREVIEW = 0;
    private static final int MODE_LIST = 1;
    private Button goBackButton;

    /**
     * Hides the share row, removes the tilt and padding, and sizes the preview to the screen's
     * shorter side. Example with a side of 1080: an 800x600 image gets a height of 810, and a
     * 600x800 image a height of 1440.
     */
    private void showFullPreview() {
        if (shareScrollView != null) {
            shareScrollView.setVisibility(View.GONE);
        }

        shareToTextView.setVisibility(View.GONE);
        shareToTipsLayout.setVisibility(View.GONE);

        // Set full preview layoutparams
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (imageRotateView != null) {
            imageRotateView.setLayoutParams(params);
            imageRotateView.setRotationDegrees(0);

            imageRotateView.setBorderResId(R.drawable.share_photo_cutline);
            imageRotateView.setInnerBounds(0, 0, 0, 0);
            // The cached bitmap is dropped because the view size has changed and it must be drawn
            // again.
            imageRotateView.recycleCachedBitmap();
        }

        int width = WatermarkShow.getInstance().mScreenMin;
        int height = WatermarkShow.getInstance().mScreenMax;
        if (imageHeight < imageWidth) {
            height = (int) (imageHeight / ((float) imageWidth / WatermarkShow
                    .getInstance().mScreenMin));
        } else {
            height = (int) (((float) imageHeight / (float) imageWidth) * WatermarkShow
                    .getInstance().mScreenMin);
        }

        LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(
                WatermarkShow.getInstance().mScreenMin, height);
        previewLayout.setLayoutParams(pParams);

        viewMode = MODE_FULL_PREVIEW;
    }

    /**
     * Undoes showFullPreview: it shows the share row again, restores the tilted size from
     * adjustPreviewSize and the frame padding, and centers a wrap-content preview.
     */
    private void showListPreview() {
        if (shareScrollView != null) {
            shareScrollView.setVisibility(View.VISIBLE);
        }
        shareToTextView.setVisibility(View.VISIBLE);
        shareToTipsLayout.setVisibility(View.VISIBLE);

        adjustPreviewSize(imageWidth, imageHeight);

        if (imageRotateView != null) {
            imageRotateView.setRotationDegrees(3);

            imageRotateView
                    .setInnerBounds(
                            (int) getResources()
                                    .getDimension(
                                            R.dimen.share_picture_frame_in_padding_left),
                            (int) getResources()
                                    .getDimension(
                                            R.dimen.share_picture_frame_in_padding_right),
                            (int) getResources()
                                    .getDimension(
                                            R.dimen.share_picture_frame_in_padding_top),
                            (int) getResources()
                                    .getDimension(
                                            R.dimen.share_picture_frame_in_padding_bottom));

            imageRotateView.recycleCachedBitmap();
        }

        LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pParams.gravity = Gravity.CENTER;
        previewLayout.setLayoutParams(pParams);

        viewMode = MODE_LIST;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Key code 4 is KEYCODE_BACK. The event is consumed here, so the back key first leaves
        // full preview and only then closes the screen through goBack.
        if (keyCode == 4) { // back
            if (viewMode == MODE_FULL_PREVIEW) {
                showListPreview();
            } else {
                goBack();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Looks only at the GIF list. A single image or a photo list yields null, which makes
     * updateSaveButton hide the save button.
     */
    private String getCurrentPath() {
        String curFilePath = null;

        if (gifPaths != null && selectPosition >= 0
                && selectPosition < gifPaths.size()) {
            Log.i("SaveShareActivity", "mselectPosition " + selectPosition);
            curFilePath = gifPaths.get(selectPosition);
            Log.i("SaveShareActivity", "curFilePath " + curFilePath);
        }

        return curFilePath;
    }

	/**
	 * Runs on the thread started in onCreate. It writes a resized copy of selectedPath through
	 * saveMyBitmap("tmp") and returns its path, or null when decoding or saving fails, so the
	 * caller keeps the original.
	 */
	private String saveSmallBitmap() {
		String smallFilePath = null;
		Util.DisplayInfo("SaveShareActivity before save small bitmap");
		Bitmap bitmap = QPUtil.getOrResizeBitmap(selectedPath, false);
		if (bitmap != null) {
			try {
				smallFilePath = QPUtil.saveMyBitmap("tmp", bitmap);
			} catch (IOException e) {
				Util.DisplayInfo("SaveShareActivity save small bitmap failed");
				Util.DisplayInfo("SaveShareActivity exception:" + e.toString());
			} catch (SdCardFullException e) {
				// Runs on the saving thread; the toast is shown from the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SaveShareActivity.this,
								getResources().getString(R.string.sdcard_full_error_msg),
								Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		Util.DisplayInfo("SaveShareActivity after save small bitmap");
		return smallFilePath;
	}

    private void goBack() {
    	Log.i("saveShare", "back");
        // Returns RESULT_CANCELED with a new intent that still carries the saved count.
        // finishWithResult instead reuses the launching intent with RESULT_OK.
        Intent intent = new Intent(this, DemotionFragmentActivity.class);
        intent.putExtra(EXTRA_SAVED_GIF_NUMBER, savedPositions.size());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra(EXTRA_SAVED_GIF_NUMBER, savedPositions.size());
        setResult(Activity.RESULT_OK, intent);

        this.finish();
        // Must come right after finish so that the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Values of shareTarget. The handler's what==1 branch has one case for each of them.
     */
    private static final int TARGET_WECHAT_MOMENTS = 0;
    private static final int TARGET_FACEBOOK = 1;
    private static final int TARGET_WEIBO = 2;

    /**
     * Request code of the chooser for other apps. onActivityResult has no branch for it, so its
     * result only passes through the Weibo and Facebook forwarders.
     */
    private static final int REQUEST_CODE_EMAIL_SHARE = 113;

    /**
     * Example: prefix "img" with 123456 milliseconds gives "img123456". A null prefix yields the
     * bare number, and two calls in the same millisecond give the same name.
     */
    private String makeUniqueName(String prefix) {
        return prefix == null ? String.valueOf(System.currentTimeMillis())
                : prefix + System.currentTimeMillis();
    }

    /**
     * Treats WeChat as installed when the package manager finds application info for its package
     * name, without checking its version.
     */
    private boolean isWechatInstalled(Activity testActivity) {
        boolean isWechatInstalled = false;
        try {
            testActivity.getPackageManager().getApplicationInfo("com.tencent.mm",
                    0);
            isWechatInstalled = true;
        } catch (PackageManager.NameNotFoundException e) { // 抛出找不到的异常
            isWechatInstalled = false;

        }

        return isWechatInstalled;
    }

    /**
     * Set from EXTRA_STICKER_FROM_MYWORK in onCreate and included in every share report.
     */
    private boolean fromSavedStuff = false;

    /**
     * Sets up a full-screen window with a transparent background, restores the Weibo token, reads
     * the entry mode from the extras, builds the views and the WeChat handle, and then fills the
     * preview or the pager. The receiver and the Facebook handler are attached later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_saveshare_photos);

        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GalleryAppImpl.addActivity(this);

        // mScreenMin is 0 until the screen size has been computed once. Preview sizes are derived
        // from it.
        if(WatermarkShow.getInstance().mScreenMin==0){
        WatermarkShow.getInstance().calcScreenParameters(this);
        }
       
        Util.DisplayInfo("SaveShareActivity onCreate");
        // Every lifecycle method below forwards to this helper, from onCreate through
        // onSaveInstanceState, so its calls stay in step with the activity.
        facebookHelper = new s(this, null);
        facebookHelper.a(savedInstanceState);

        shareReceiver = new ShareBroadcastReceiver();
        preferences = getSharedPreferences("setting_infos", Context.MODE_PRIVATE);

        // Restoring the stored token lets the Weibo button upload straight away, without starting
        // sign-on again.
        WeiboManager.getInstance().accessToken = WeiboAccountKeeper
                .readAccessToken(SaveShareActivity.this);

        fromSavedStuff = getIntent().getBooleanExtra(
                EXTRA_STICKER_FROM_MYWORK, false);

        selectedPath = getIntent().getStringExtra("IMAGEPATH");
        // Without IMAGEPATH the intent must carry EXTRA_GIFS_LIST_PATH with more than
        // EXTRA_SELECT_POSITION entries (default 0). Otherwise the get below throws.
        if (selectedPath == null || TextUtils.isEmpty(selectedPath)) {
            gifPaths = getIntent().getStringArrayListExtra(EXTRA_GIFS_LIST_PATH);
            mojiIds = getIntent().getIntegerArrayListExtra(EXTRA_GIFS_MOJI_ID);
            photoPaths = getIntent().getStringArrayListExtra(EXTRA_PHOTOS_LIST_PATH);

            selectPosition = getIntent().getIntExtra(EXTRA_SELECT_POSITION, 0);

            String gifPath = gifPaths.get(selectPosition);

            themeId = getIntent().getStringExtra(EXTRA_THEME_ID);
            itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
            Log.i("shareReportZed", "theme \u2014\u2014 id" + themeId);
            faceId = getIntent().getStringExtra(EXTRA_FACE_ID);
            stickerType = getIntent().getStringExtra(EXTRA_STICKER_TYPE);
            hashCode = getIntent().getLongExtra(EXTRA_HASHCODE, -1);

            Log.i("shareReportZed",
                    "gifPath " + gifPaths.get(selectPosition));

            if (fromSavedStuff && gifPath != null) {
                // Example: a file "x_12_34_y.gif" splits into four parts, so themeId becomes "12",
                // itemId "34", and stickerType "1", the first character of the theme id.
                String[] segments = gifPath.split("/");
                String name = null;
                String[] names = null;
                if (segments.length != 0) {
                    name = segments[segments.length - 1];

                    names = name.split("_");
                }

                if (names.length > 3) {
                    themeId = names[1];
                    itemId = names[2];
                    stickerType = names[1].substring(0, 1);
                }
            }
            Log.i("DoubleDemotion", "Intent_stickerType" + stickerType);
        }

        initViews();
        initWxApi();
        setClickListeners();

        if (selectedPath != null && !TextUtils.isEmpty(selectedPath)) {
            loadPreviewImage();
            if (imageRotateView != null) {
                imageRotateView.setVisibility(View.VISIBLE);
            }

            shareFilePath = selectedPath;

            // Until this thread finishes, shareFilePath still points at the full image. A share
            // made in that time uses the original file.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String thumbPath = saveSmallBitmap();
                    if (!TextUtils.isEmpty(thumbPath)) {
                        shareFilePath = thumbPath;
                    }
                }
            });
            thread.start();

        } else if (gifPaths != null) {
            if (imageRotateView != null) {
                imageRotateView.setVisibility(View.INVISIBLE);
            }

            // The pager posts message 256 to the handler on each page change. The last argument is
            // true when stickerType is "2".
            pagerAdapter = new PicturePagerController(this, handler, gifPaths,
                    mojiIds, selectPosition, "2".compareTo(stickerType) == 0);
            // The controller drops missing files, so the lists and the position follow its pages.
            if (pagerAdapter.paths.size() > 0) {
                selectPosition = pagerAdapter.paths.indexOf(pagerAdapter.getCurrentPath());
                gifPaths = new ArrayList<String>(pagerAdapter.paths);
                if (pagerAdapter.stickerIds != null) {
                    mojiIds = new ArrayList<Integer>(pagerAdapter.stickerIds);
                }
            }
            pagerAdapter.setViewPager(emotionViewPager);
            emotionViewPager.setVisibility(View.VISIBLE);

            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setText(getPageIndicatorText());
            // Reads with the realigned position, so selectedPath and shareFilePath match the page
            // the pager opened on.
            selectedPath = gifPaths.get(selectPosition);
            shareFilePath = selectedPath;

        } else if (photoPaths != null) {
            if (imageRotateView != null) {
                imageRotateView.setVisibility(View.INVISIBLE);
            }

            // Photo mode keeps the intent's list and position as they are, and mojiIds may be null
            // here.
            pagerAdapter = new PicturePagerController(this, handler, photoPaths,
                    mojiIds, selectPosition, "2".compareTo(stickerType) == 0);
            pagerAdapter.setViewPager(emotionViewPager);
            emotionViewPager.setVisibility(View.VISIBLE);

            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setText(getPageIndicatorText());

            selectedPath = photoPaths.get(selectPosition);

            shareFilePath = selectedPath;

        }
    }

    /**
     * Builds the auth info from the app key, redirect URL and scope list, then starts sign-on with
     * WeiboAuthCallback. The result comes back through onActivityResult, which forwards it to
     * weiboSsoHandler.
     */
    private void initWeiboSdk() {
        weiboAuthInfo = new com.sina.weibo.sdk.a.b(this,
                "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        weiboSsoHandler = new com.sina.weibo.sdk.a.a.a_2(this, weiboAuthInfo);
        weiboSsoHandler.a(new WeiboAuthCallback());
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
    }

    @Override
    protected void onDestroy() {
        // Deletes shareFilePath when it does not end with selectedPath, which is the case once
        // saveSmallBitmap has replaced it with a temporary copy.
        if (shareFilePath != null && !shareFilePath.endsWith(selectedPath)) {
            File file = new File(shareFilePath);
            if (file.exists()) {
                file.delete();
            }
        }

        if (imageRotateView != null) {
            imageRotateView.releaseCachedBitmap();
            imageRotateView.destroyDrawingCache();
            imageRotateView = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.releaseViews();
        }

        super.onDestroy();
        // Unregisters the receiver that onResume registered, after the view and pager bitmaps are
        // released.
        this.unregisterReceiver(shareReceiver);
        facebookHelper.d();
    }

    @Override
    protected void onPause() {
        super.onPause();
        facebookHelper.b();

        // Dismissed here so the dialog does not stay attached to a paused window. A reply that
        // arrives later then shows no failure toast.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Pairs with the addEventHandler call in onResume, so only a visible screen reacts to
        // Facebook authorization.
        FacebookManager.getInstance().removeEventHandler(facebookListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        facebookHelper.c();

        Log.i("SaveShareActivitywx", "errcode: stop");
        Log.i("guid", "onstop");

    }

    @Override
    protected void onResume() {
        super.onResume();
        facebookHelper.a();

        // Items opened from saved work are already saved, so the save button is hidden.
        if (fromSavedStuff) {
            saveButton.setVisibility(View.GONE);
        }

        // The filter lists only NEW_GIF_ACTION, so the receiver gets new GIFs for the matching
        // theme while the screen is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DemotionFragmentActivity.NEW_GIF_ACTION);
        this.registerReceiver(shareReceiver, filter);

        FacebookManager.getInstance().addEventHandler(facebookListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookHelper.b(outState);
    }

    /**
     * Sends one collected event whose extend field is "photo|" plus the type and "|". The size is
     * that of shareFilePath when it is a regular file.
     */
    private void reportShareEvent(String type) {
        JPReportManager.getInstance().startCollecting();
        Bundle extra = new Bundle();
        extra.putString("url", null);

        File file = new File(shareFilePath);
        if (file != null && file.isFile()) {
            extra.putInt("size", (int) file.length());
        }

        extra.putInt("errcode", 0);

        extra.putString("extend", "photo|" + type + "|");
        extra.putString("msg", null);

        JPReportManager.getInstance().finishCollecting(0, extra);
    }

    /**
     * On success it stores the token, looks up the user by uid to save the account name, and
     * uploads shareFilePath straight away without waiting for that lookup. An invalid token shows
     * a toast with any returned code. Cancel and errors are only logged.
     */
    private class WeiboAuthCallback implements
            com.sina.weibo.sdk.a.c {
        @Override
        public void a(Bundle values) {

            com.sina.weibo.sdk.a.a_2 weiboAccessToken = com.sina.weibo.sdk.a.a_2
                    .a(values);
            WeiboManager.getInstance().accessToken = weiboAccessToken;
            if (weiboAccessToken.a()) {
                // The uid comes from the token's text, and the user lookup reports back through
                // the anonymous listener below.
                long uid = Long.parseLong(WeiboManager.getInstance().accessToken.c());
                com.sina.weibo.sdk.openapi.f userApi = new com.sina.weibo.sdk.openapi.f(
                        WeiboManager.getInstance().accessToken);
                userApi.a(uid, new com.sina.weibo.sdk.net.c() {

                    @Override
                    public void a(WeiboException exception) {
                        // A failed lookup overwrites the stored Weibo name with an empty string.
                        preferences.edit().putString("com.tentcent.mojime.weibo.name", "").commit();
                    }

                    @Override
                    public void a(String response) {
                        com.sina.weibo.sdk.openapi.a.w username = com.sina.weibo.sdk.openapi.a.w.a(response);
                        if (username != null) {
                            WeiboAccountKeeper.saveAccount(SaveShareActivity.this,
                                    WeiboManager.getInstance().accessToken, username.c);
                        }
                    }
                });
                uploadAndShare(TARGET_WEIBO, shareFilePath);

            } else {
                String errMsg = "error";
                String code = values.getString("code");
                if (!TextUtils.isEmpty(code)) {
                    errMsg += "\nObtained the code: " + code;
                }
                Toast.makeText(SaveShareActivity.this, errMsg,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void a() {
            Log.i("SaveShareActivity", "Cancel");
        }

        @Override
        public void a(WeiboException e) {
            Log.i("SaveShareActivity", e.getMessage());
        }
    }
}
