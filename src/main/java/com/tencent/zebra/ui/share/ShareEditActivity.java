/*
 * Edit screen for sharing a GIF to Tencent Weibo. From its Intent it reads the image path, an
 * optional share URL and sticker details. It shows an 80 dp thumbnail and a text box filled in
 * advance with a title and the part of the URL before "?id=". A counter tracks the characters left
 * out of 140. Send, when the text is within that limit, shows a cancellable progress dialog and
 * starts a WeiboShareTask with the full URL restored in the text. Back hides the keyboard and
 * closes the screen, and tapping the thumbnail opens ShowOriginalGifActivity on the same file.
 * SendResultHandler shows a failure toast when it receives MSG_SEND_FAIL.
 */
package com.tencent.zebra.ui.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.tencent.ibg.camera.social.account.WeiboManager;
import com.tencent.ibg.camera.share.weibo.WeiboShareTask;
import com.tencent.mojime.R;
import com.tencent.zebra.util.UnitConversionUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 腾讯微博的分享编辑界面
 */
public class ShareEditActivity extends Activity {
    private static final String TAG = "ShareEditActivity";

    /**
     * When present, the URL must contain "?id="; see onCreate.
     */
    public static final String EXTRA_URL = "com.mojime.tencent.url";
    public static final String EXTRA_PATH = "path";
    private static final String EXTRA_SCREEN_NAME = "screenname";
    /**
     * Static and not final; onResume resets it to 140 before using it.
     */
    private static int MAX_TEXT_LENGTH = 140;

    /**
     * The only what value SendResultHandler acts on.
     */
    private final static int MSG_SEND_FAIL = 0x5001;
    private final static int MAX_RETRY_COUNT = 3;
    private ProgressDialog sendingDialog;


    private static final int MAX_TITLE_LENGTH = 16;
    private TextView shareUsernameView;
    private TextView sendButton;
    private ImageView backButton;

    private GifView gifView;
    private EditText contentEditText;
    private TextView countView;
    /**
     * The handler holds the activity through a weak reference, so queued messages do not keep a
     * finished activity alive.
     */
    private Handler handler = new SendResultHandler(this);

    private TextWatcher textWatcher;
    private String screenName;
    private String imagePath;

    private ProgressDialog progressDialog;

    // 转发链接的前缀和后缀
    private String urlPrefix = "";
    private String urlSuffix = "";

    WeiboShareTask sendTask = null;

    // 是否由我的贴纸分享过来的
    private boolean fromSaveStuff = false;

    // 分享的是否是贴纸
    private boolean shareSticker = false;
    private String stickerThemeId = "";
    private String stickerId = "";
    private String stickerType = "";

    /**
     * Public; within this class it is only read by the send click to pick RESULT_OK or
     * RESULT_CANCELED.
     */
    public boolean resultChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Util.fixKilledBySystem returns true, setup stops here and no views are bound.
        if (Util.fixKilledBySystem(savedInstanceState, this)) return;
        screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
        imagePath = getIntent().getStringExtra(EXTRA_PATH);
        final String shareUrl = getIntent().getStringExtra(EXTRA_URL);
        if (shareUrl != null) {
            // If "?id=" is absent, indexOf returns -1 and substring(-1) throws.
            final int index = shareUrl.indexOf("?id=");
            urlSuffix = shareUrl.substring(index);
            urlPrefix = shareUrl.substring(0, index);
        }

        // The string extras stay null when the Intent lacks them.
        shareSticker = getIntent().getBooleanExtra("isShareSticker", false);
        fromSaveStuff = getIntent().getBooleanExtra("isFromSaveStuff", false);
        stickerId = getIntent().getStringExtra("sticker_id");
        stickerThemeId = getIntent().getStringExtra("sticker_theme_id");
        stickerType = getIntent().getStringExtra("sticker_type");
        // Must come before bindViews, whose findViewById calls need the inflated layout.
        setContentView(R.layout.layout_editshare);

        bindViews();
        setupInput();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the counter and reapplies the length filter on every resume. For example, a
        // 12-character text shows 128.
        MAX_TEXT_LENGTH = 140;
        final String str = Integer.toString(MAX_TEXT_LENGTH - contentEditText.getText().length());
        countView.setText(str);
        applyLengthFilter(contentEditText, MAX_TEXT_LENGTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        shareUsernameView = (TextView) findViewById(R.id.share_username);
        sendButton = (TextView) findViewById(R.id.send);
        backButton = (ImageView) findViewById(R.id.btn_back);
        contentEditText = (EditText) findViewById(R.id.content);
        countView = (TextView) findViewById(R.id.num);
        gifView = (GifView) findViewById(R.id.iv);
        // Thumbnail drawn at 80 dp square.
        gifView.setShowDimension(UnitConversionUtil.dip2px(this, 80), UnitConversionUtil.dip2px(this, 80));

        // Reads the whole file into memory; imagePath must be non-null.
        byte[] data = WeiboShareTask.readFile(new File(imagePath));
        gifView.setGifImage(data);
    }

    private void setupInput() {

        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is recomputed from the whole text after each edit.
                final String str = Integer.toString(MAX_TEXT_LENGTH - contentEditText.getText().length());
                countView.setText(str);
            }
        };
        shareUsernameView
                .setText(R.string.weibo_edit_activity_title);
        // The default text is set before the watcher is attached, so the first count comes from
        // onResume rather than from the watcher.
        contentEditText.setText(getDefaultText());
        contentEditText.addTextChangedListener(textWatcher);

		/* 自动弹出键盘 */
        InputMethodManager inputManager =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(contentEditText, 0);
    }

    private String getDefaultText() {
        // Title string, a space, then the URL prefix; with no URL the prefix is "", so only the
        // title and space remain.
        return getResources().getString(R.string.weibo_share_title_txt) + " "
                + urlPrefix;
    }

    private void sendShare() {

        // 向微博分享内容
        if (WeiboManager.getInstance().accessToken == null || !WeiboManager.getInstance().accessToken.a())
            return;

        // Every occurrence of the prefix gets the suffix appended. If the user deleted the prefix,
        // the text is sent without the full URL.
        final String content = contentEditText.getText().toString()
                .replace(urlPrefix, urlPrefix + urlSuffix);

        // The dialog created by the click handler is passed in so the task can use it.
        sendTask = new WeiboShareTask(this, WeiboManager.getInstance().accessToken, imagePath, content, sendingDialog);
        sendTask.execute();
    }

    private void bindListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends only if the remaining count is zero or more.
                if (MAX_TEXT_LENGTH - contentEditText.getText().length() >= 0) {
                    // The dialog is shown before sendShare so it exists when the task is created.
                    sendingDialog = ProgressDialog.show(ShareEditActivity.this, "",
                            getResources().getString(R.string.wait_dlg_sending));
                    sendingDialog.setCancelable(true);
                    // Cancelling the dialog cancels the running task with interruption allowed.
                    sendingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (sendTask != null) {
                                sendTask.cancel(true);
                            }
                        }
                    });

                    sendShare();

                    // The result code is set as soon as the task starts, not when it finishes.
                    if (resultChanged) {
                        ShareEditActivity.this.setResult(RESULT_OK);
                    } else {
                        ShareEditActivity.this.setResult(RESULT_CANCELED);
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager manager = (InputMethodManager) ShareEditActivity.this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before finish, using the edit box's window token.
                manager.hideSoftInputFromWindow(contentEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });

        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toShowOriginalGif = new Intent(ShareEditActivity.this, ShowOriginalGifActivity.class);
                // The "path" key matches what ShowOriginalGifActivity reads.
                toShowOriginalGif.putExtra("path", imagePath);
                startActivity(toShowOriginalGif);
            }
        });
    }

    /**
     * 为编辑框添加限制长度
     *
     * @param editText 编辑框
     * @param length   最大长度
     */
    private void applyLengthFilter(EditText editText, int length) {
        // Replaces any filters the edit box already had; the limit counts characters.
        editText
                .setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        editText.setCursorVisible(true);
        editText.setFocusable(true);
        editText.requestFocus();
    }

    /**
     * 发送结果处理
     */
    private static class SendResultHandler extends Handler {
        WeakReference<ShareEditActivity> activityRef;

        public SendResultHandler(ShareEditActivity activity) {
            activityRef = new WeakReference<ShareEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareEditActivity activity = activityRef.get();
            // The activity has already been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            try {
                int what = msg.what;
                if (what == MSG_SEND_FAIL) {
                    // 分享失败
                    DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(10, 40));
                    if (activity.sendingDialog != null && activity.sendingDialog.isShowing()) {
                        activity.sendingDialog.dismiss();
                    }
                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_send_fail), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
