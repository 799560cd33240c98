/*
 * Collects a contact email and feedback text, checks them, and sends them with device details
 * through a ProtocolXmlFeedback request whose listener is this activity. Text watchers on both
 * fields keep the send button enabled only while both are non-empty, and the contact watcher also
 * reacts to typed commands that fill the feedback box. On send, the click handler checks the email
 * pattern and the network, shows a single progress dialog, then calls sendFeedback. onFinish
 * dismisses that dialog, and onResponseFeedbackResult shows the outcome and closes the screen on
 * success. The request object is created once and reused for later sends.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.logic.protocol.xml.ProtocolXmlBase;
import com.tencent.ibg.logic.protocol.xml.feedback.ProtocolXmlFeedback;
import com.tencent.ibg.logic.protocol.xml.feedback.FeedbackEventListener;
import com.tencent.ibg.utils.utils.FontUtils;
import com.tencent.mojime.R;
import com.tencent.zebra.logic.servermanager.PushService;
import com.tencent.zebra.util.DeviceInfoUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.report.DataReport;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingFeedbackActivity extends Activity implements
		FeedbackEventListener {
	private static final String TAG = "SettingFeedbackActivity";
	private ImageView mBackButton;
	private TextView mSend;
	private EditText feedback;
	private EditText feedbackContact;
	private static int CONFIRM_ID = 1111;
	private ProgressDialog dlgWait;
	ProtocolXmlFeedback mFeedbackRequest;
	Pattern pattern = Pattern
			.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalleryAppImpl.addActivity(this);
		setContentView(R.layout.layout_setting_feedback);
		init();
	}

	private void init() {
		mBackButton = (ImageView) findViewById(R.id.btn_back);
		mSend = (TextView) findViewById(R.id.send);

		TextView textView = (TextView) findViewById(R.id.feedback_title);

		Typeface fontType = FontUtils
				.getTypeface(FontUtils.DEFAULT_FONT);
		mSend.setTypeface(fontType);
		textView.setTypeface(fontType);

		feedback = (EditText) findViewById(R.id.setting_content);
		feedbackContact = (EditText) findViewById(R.id.setting_contact);
		feedbackContact.requestFocus();
		// Both watchers re-evaluate the button in onTextChanged, so its state follows every edit
		// in either field.
		feedback.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mSend.setEnabled(enableSendBtn());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		feedbackContact.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mSend.setEnabled(enableSendBtn());
				// Runs on every change of the contact field, so a command fires as soon as the
				// whole text equals it, ignoring case.
				showTips(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// overridePendingTransition only takes effect when called right after finish, so
				// this order is needed.
				SettingFeedbackActivity.this.finish();
				FeedbackPageExitAnim();
			}

		});
		mSend.setEnabled(enableSendBtn());
		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disables the button instead of sending when either field is empty; the watchers
				// normally keep the button disabled before this point.
				if (feedbackContact.getText().toString().length() == 0
						|| feedback.getText().toString().length() == 0) {
					mSend.setEnabled(false);
				} else {
					// 验证邮箱是否合法
					Matcher matcher = pattern.matcher(feedbackContact.getText()
							.toString());
					// find acts as a full match here because the pattern is anchored with ^ and $.
					boolean emailFlag = matcher.find();
					if (!emailFlag) {
						Toast.makeText(getApplicationContext(),
								R.string.feedback_invalid_email,
								Toast.LENGTH_SHORT).show();
					} else if (!Util.hasNetworkConnection(SettingFeedbackActivity.this)) {

						Toast.makeText(SettingFeedbackActivity.this,
								R.string.feedback_send_failed,
								Toast.LENGTH_SHORT).show();
					} else {
                        // A dialog is created only when none exists; onFinish nulls the field
                        // after dismissing it, so a later send shows a fresh one. The last
                        // argument makes it cancelable with back, while touches outside are
                        // ignored.
                        if (dlgWait == null) {
                            dlgWait = ProgressDialog.show(
                                    SettingFeedbackActivity.this, null, getResources()
                                            .getString(
                                                    R.string.feedback_progress_dlg_content), true, true);
                            dlgWait.setCanceledOnTouchOutside(false);
                        }

						sendFeedback();
					}

				}

			}
		});

	}

	// 验证配置界面
	private void showTips(CharSequence s) {

		// Typing exactly '//uid', '//iso' or '//hashkey' replaces the feedback text, which re-runs
		// the button check through that field's watcher; '//getpush' starts a push task instead.
		if (s.toString().equalsIgnoreCase("//uid")) {
			feedback.setText(DataReport.getInstance().getDevId());
		}

		if (s.toString().equalsIgnoreCase("//getpush")) {
			PushService.getInstance().startTask(
					"com.tencent.zebra.getPush", true);
		}

		if (s.toString().equalsIgnoreCase("//iso")) {
			feedback.setText(DeviceInfoUtil.getCountryCode(this));
		}

		// The signing hash is computed on every call, whatever was typed. Each signature is hashed
		// with the 'SHA' digest and Base64-encoded, so with several signatures only the last one
		// is kept. A lookup or digest failure leaves the value empty.
		String sign = "";
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(
					"com.tencent.mojime", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {
		}

		if (s.toString().equalsIgnoreCase("//hashkey")) {
			feedback.setText(sign);
		}
	}

	/**
	 * True only when both fields hold at least one character; whitespace alone counts as content.
	 */
	private boolean enableSendBtn() {
		if (TextUtils.isEmpty(feedback.getText())
				|| TextUtils.isEmpty(feedbackContact.getText()))
			return false;
		else
			return true;
	}

	/**
	 * 发送输入的反馈信息
	 * 
	 */
	private boolean sendFeedback() {
		// Only the contact has to be non-empty here; the click handler has already checked the
		// feedback text.
		boolean isValid = false;
		if (feedbackContact != null && feedback != null) {
			String contact = feedbackContact.getText().toString();
			if (!TextUtils.isEmpty(contact)) {
				isValid = true;
			}
		}
		if (isValid) {

			// The request is reused, so each send overwrites its fields through the setters below.
			if (mFeedbackRequest == null) {
				mFeedbackRequest = new ProtocolXmlFeedback();
			}

			mFeedbackRequest.setEmail(feedbackContact.getText().toString());
			mFeedbackRequest.setContent(feedback.getText().toString());

			mFeedbackRequest.setPlatform("android");
			mFeedbackRequest.setDeviceInfo(android.os.Build.MANUFACTURER + " "
					+ android.os.Build.MODEL);

			mFeedbackRequest.setVersion(String.valueOf(QPUtil
					.getAppVersionName(this)));
			mFeedbackRequest.setCountry(DeviceInfoUtil
					.getCountryCode(this));
			mFeedbackRequest.setRegion(Locale.getDefault().getLanguage());

			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// setNetType is skipped when there is no active network.
			if (ni != null) {
				mFeedbackRequest.setNetType(ni.getType());
			}

			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Width first, then height, e.g. 1080 and 1920 give "1080*1920".
			mFeedbackRequest.setResolution(dm.widthPixels + "*"
					+ dm.heightPixels);

			mFeedbackRequest.addEventHandler(this);
			mFeedbackRequest.request();
		}

		return isValid;
	}

	private void FeedbackPageExitAnim() {
		// overridePendingTransition exists from API level 5, hence the check.
		if (Build.VERSION.SDK_INT >= 5) {
			overridePendingTransition(R.anim.fade_in,
					R.anim.right_out_without_alpha);
		}
	}

	@Override
	public void onStart(ProtocolXmlBase<?> request) {

	}

	@Override
	public void onFinish(ProtocolXmlBase<?> request) {

		// Clearing the field after dismissing lets the next send create its own dialog.
		if (dlgWait != null && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
	}

	@Override
	public void onResponseFeedbackResult(int ret, String msg) {
		// 0 means success and closes the screen, -1 shows the failure message, and any other code
		// shows nothing.
		if (ret == 0) {
			Toast.makeText(SettingFeedbackActivity.this,
					R.string.feedback_send_succeed, Toast.LENGTH_SHORT).show();
			finish();
			FeedbackPageExitAnim();

		} else if (ret == -1) {
			Toast.makeText(SettingFeedbackActivity.this,
					R.string.feedback_send_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
