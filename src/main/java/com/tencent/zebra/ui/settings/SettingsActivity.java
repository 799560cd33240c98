/*
 * A settings screen that routes row taps through one onClick switch to child screens, the store
 * listing, in-app web pages and an update check. The update check calls DataManager.checkAppUpdate
 * with a LoadCallback. On a matching result it stores the server's version code in a preference
 * and shows a dialog, and onResume compares GalleryAppImpl.lastestVersion with that stored code to
 * show or hide the update badge. The dialog helpers call Looper.prepare and Looper.loop, so they
 * must run on a thread without a Looper and block it while the dialog is up. finish is overridden
 * so that each call plays the same exit animation.
 */
package com.tencent.zebra.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.StyleableDialog;
import com.tencent.mojime.R;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.model.Impression;
import com.tencent.zebra.logic.model.LoadCallback;
import com.tencent.zebra.ui.guidepage.GuidePageActivity;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SharePreferenceUtil;
import com.tencent.zebra.util.Util;

import org.json.JSONException;

public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Name of the private preferences file opened in onCreate.
	 */
	public static final String SETTING_INFOS = "setting_infos";
	public static final String SAVE_PATH = "save_path";
	public static final String SAVE_TEMPERATURE = "save_temperature";

	private final String logTag = SettingsActivity.class.getSimpleName();

	private ActionBar actionBar;

	private View bindAccountView;
	private View feedbackView;
	private View helpView;
	private View termsOfServiceView;
	private View privacyPolicyView;
	private View notifyUpdateView;
	private ImageView updateIcon;

	private View rateUsView;
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	/**
	 * Counts taps on the action bar title and is reset once it reaches 10.
	 */
	private int clickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalleryAppImpl.addActivity(this);
		// Window flags are set before setContentView so the layout is created fullscreen.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_settings);
		Log.d(logTag, "onCreate");

		// Order matters: bindListeners dereferences the views that initViews looks up.
		preferences = this.getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE);
		initViews();
		bindListeners();
		initData();
		Log.d(logTag, "onCreate over");
	}

	private void initData() {

	}

	private void initViews() {
		actionBar = (ActionBar) findViewById(R.id.id_action_bar);

		TextView titleView = actionBar.getTitleView();
		if (titleView != null) {
			titleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Taps 1 to 9 do nothing; tap 10 shows the toast and resets the count, so
						// the toast appears once every ten taps.
						clickCount++;
						if (clickCount >= 10) {
							clickCount = 0;
							Toast t = Toast.makeText(SettingsActivity.this,
									"1", Toast.LENGTH_LONG);
							t.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		bindAccountView = findViewById(R.id.bind_account);

		feedbackView = findViewById(R.id.setting_feedback);
		helpView = findViewById(R.id.setting_help);

		termsOfServiceView = findViewById(R.id.setting_terms_of_service);
		privacyPolicyView = findViewById(R.id.setting_privacy_policy);
		notifyUpdateView = findViewById(R.id.notify_update);
		updateIcon = (ImageView) findViewById(R.id.iv_update);

		rateUsView = findViewById(R.id.setting_rate_us);
	}

	private void bindListeners() {
		bindAccountView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		helpView.setOnClickListener(this);

		// Only these two rows are null-checked, so the layout may omit them; the other rows are
		// used without a check and must exist.
		if (termsOfServiceView != null) {
			termsOfServiceView.setOnClickListener(this);
		}
		if (privacyPolicyView != null) {
			privacyPolicyView.setOnClickListener(this);
		}
		rateUsView.setOnClickListener(this);
		notifyUpdateView.setOnClickListener(this);

		actionBar.setActionListener(new ActionBar.ActionListener() {

			@Override
			public void onActionItemClick(int itemId, int imageResId,
					View viewAtNextPos) {
				// Only item id -1 is handled, and it closes the screen.
				if (itemId == -1) {
					SettingsActivity.this.finish();
				}
			}
		});
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_account:
			Intent i = new Intent();
			i.setClass(this, BindAccountActivity.class);
			startActivity(i);
			// The transition is overridden right after startActivity, where it takes effect.
			if (Build.VERSION.SDK_INT >= 5)
				overridePendingTransition(R.anim.right_in_without_alpha,
						R.anim.fade_out);
			break;

		case R.id.setting_feedback:
			Intent j = new Intent();
			j.setClass(this, SettingFeedbackActivity.class);
			startActivity(j);
			if (Build.VERSION.SDK_INT >= 5)
				overridePendingTransition(R.anim.right_in_without_alpha,
						R.anim.fade_out);

			break;

		case R.id.setting_rate_us:
			try {
				Intent intent = new Intent();
				// If no installed app can handle this URI, startActivity throws and the catch
				// below shows a message instead.
				intent.setData(Uri.parse("market://details?id=com.tencent.mojime"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "No market exists", Toast.LENGTH_LONG)
						.show();
			}
			break;

		case R.id.setting_terms_of_service:
			showWebPage(this.getString(R.string.setting_terms_of_service),
					"http://www.app.example/terms_service.html");
			break;

		case R.id.setting_privacy_policy:
			showWebPage(this.getString(R.string.setting_privacy_policy),
					"http://www.app.example/privacy_policy.html");
			break;

		case R.id.notify_update:
			final ProgressDialog dialog = new ProgressDialog(this);
			// The badge is hidden as soon as a check starts; onResume decides again from the
			// stored version the next time the screen resumes.
			this.updateIcon.setVisibility(View.GONE);
			dialog.setMessage(this.getResources()
					.getString(R.string.check_update));
			dialog.show();
			try {
				DataManager.getInstance().checkAppUpdate(Util.generateUpdateAppParams(this), new LoadCallback() {

							@Override
							public void onLoaded(Impression impression) {

								// Results are acted on only while the progress dialog is still
								// showing, so a check the user cancelled with back is ignored.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();

									if (impression != null) {
										// Only id 0 with isEnabled counts as an answer;
										// getFeatures carries the server version code as text and
										// must parse as an integer. For example, "42" against
										// installed 40 shows the update details, while "42"
										// against installed 42 shows the latest-version message.
										if (impression.getImpressionId() == 0) {
											if (impression.isEnabled()) {

												final String version = impression
														.getFeatures();
												SharedPreferences setting = SharePreferenceUtil
														.getPreference(
																SettingsActivity.this,
																"com.tencent.mojime.notify.user");
												// Storing the code makes onResume compare
												// lastestVersion with it rather than with the
												// installed code.
												setting.edit()
														.putInt("notifynewver",
																Integer.valueOf(version))
														.commit();

												if (Integer.valueOf(version) > QPUtil
														.getAppVersionCode(SettingsActivity.this)) {
													showUpdateDialog(impression);
												} else {
													showUpdateDialog(null);
												}
											}
										}
									}
								}

							}

							@Override
							public void onError(Exception e) {
								// A failed check only closes the progress dialog; no message is
								// shown.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case R.id.setting_help:
			startActivity(new Intent(this, GuidePageActivity.class));
			break;
		}
	}

	/**
	 * With a null impression, only the latest-version message is shown with no buttons. Otherwise
	 * the title, message and button labels come from the impression, and the positive button opens
	 * its getHappy URL.
	 */
	protected void showUpdateDialog(final Impression impression) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

		if(impression == null){
		    builder.setMessage(getResources().getString(R.string.lastest_version));
		}else{
		    builder.setTitle(impression.getDynamic());
		    builder.setMessage(impression.getTwoCharacter());

		    builder.setPositiveButton(impression.getThreeCharacter(),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(impression.getHappy());
							intent.setData(content_url);
							SettingsActivity.this.startActivity(intent);
							dialog.dismiss();
						}
					});

		    builder.setNegativeButton(impression.getFourCharacter(),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		// Looper.prepare throws if the calling thread already has a Looper, so this must run on a
		// thread without one. Looper.loop then blocks that thread to service the dialog until it is
		// dismissed.
		Looper.prepare();
		AlertDialog dialog = builder.create();
		// Quitting this thread's looper on dismiss ends Looper.loop below, so showUpdateDialog
		// returns only after the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {
				Looper.myLooper().quit();
			}
		});
		// Touches outside cannot close it, so the dialog ends only through a button or back, each
		// of which reaches the dismiss listener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Looper.loop();
	}

	private void showWebPage(String title, String url) {
		final StyleableDialog dialog = new StyleableDialog(SettingsActivity.this,
				1);

		ActionBar actionBar = dialog.getTopActionBar();
		actionBar.setHomeIcon(this.getResources().getDrawable(
				R.drawable.top_back_btn));
		actionBar.setBackgroundColor(this.getResources().getColor(
				R.color.topbar_background));
		actionBar.setTitle(title);

		final WebView webView = new WebView(this);
		// A wide viewport makes the page lay out at its own declared width rather than the screen
		// width.
		webView.getSettings().setUseWideViewPort(true);
        // 设置固定的默认缩放比例为50%
        webView.setInitialScale(50);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});

		// Back first walks the page history; once there is none, returning false lets the dialog
		// handle back and close.
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});

		// Load errors only show a toast with the description, and the dialog stays open.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(SettingsActivity.this, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}

		});

		webView.loadUrl(url);
		webView.setBackgroundColor(this.getResources().getColor(
				R.color.homepage_background));

		dialog.addContentView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Both action bar buttons close the dialog without going back in page history.
		dialog.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.animRightInAndOut);
		dialog.show();
	}

	private void showConfirmDialog(String content, final String url,
			String title, String positiveTxt, String negativeTxt) {
		// The same thread rule applies as in showUpdateDialog: prepare throws if this thread
		// already has a Looper, and loop blocks it. The negative button adds nothing beyond the
		// dialog's own dismissal.
		Looper.prepare();
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton(positiveTxt,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent goToUpdate = new Intent();
								goToUpdate.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(url);
								goToUpdate.setData(content_url);
								SettingsActivity.this.startActivity(goToUpdate);
							}
						})
				.setNegativeButton(negativeTxt,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();

		dialog.show();
		Looper.loop();
	}

	private void checkUpdate() {
		// Cancelable with back but not by outside touches; the callback dismisses it only if it is
		// still showing.
		progressDialog = ProgressDialog
				.show(this,
						getResources().getString(
								R.string.setting_update_dlg_title),
						getResources().getString(
								R.string.setting_update_dlg_processing), true,
						true);

		progressDialog.setCanceledOnTouchOutside(false);
		try {
			DataManager.getInstance().checkAppUpdate(Util.generateUpdateAppParams(this),
					new LoadCallback() {

						@Override
						public void onLoaded(Impression impression) {

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							// A null result or a negative id shows a network error, 0 shows the
							// confirm dialog, and a positive id says the app is already up to
							// date.
							if (impression != null) {
								if (impression.getImpressionId() == 0) {
									if (impression != null) {
										showConfirmDialog(
												impression.getTwoCharacter(),
												impression.getHappy(),
												impression.getDynamic(),
												impression.getThreeCharacter(),
												impression.getFourCharacter());
									}
								} else if (impression.getImpressionId() < 0) {
									// Toast needs a Looper on the calling thread, so each toast is
									// wrapped in prepare and loop.
									Looper.prepare();
									Toast.makeText(SettingsActivity.this,
											R.string.network_error,
											Toast.LENGTH_SHORT).show();
									Looper.loop();
								} else if (impression.getImpressionId() > 0) {
									Looper.prepare();
									Toast.makeText(SettingsActivity.this,
											R.string.update_newest,
											Toast.LENGTH_SHORT).show();
									Looper.loop();
								}
							} else {
								Looper.prepare();
								Toast.makeText(SettingsActivity.this,
										R.string.network_error,
										Toast.LENGTH_SHORT).show();
								Looper.loop();
							}
						}

						@Override
						public void onError(Exception e) {
							Looper.prepare();
							Toast.makeText(SettingsActivity.this,
									R.string.network_error,
									Toast.LENGTH_SHORT).show();
							Looper.loop();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences setting = SharePreferenceUtil.getPreference(this,
				"com.tencent.mojime.notify.user");
		// Defaults to the installed code when nothing has been stored. For example, lastestVersion
		// 45 with stored 42 shows the badge, while stored 45 hides it.
		int lastestVerCode = setting.getInt("notifynewver",
				QPUtil.getAppVersionCode(this));
		if (GalleryAppImpl.lastestVersion > lastestVerCode) {
			this.updateIcon.setVisibility(View.VISIBLE);
		} else {
			this.updateIcon.setVisibility(View.GONE);
		}

	}

	@Override
	public void finish() {
		super.finish();
		Log.d(logTag, "finish");
		// Overriding the transition after super.finish applies this animation to every finish,
		// including the action bar close.
		overridePendingTransition(R.anim.up_in, R.anim.bottom_out);
	}
}
