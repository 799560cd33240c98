/*
 * Screen that fills two face slots, left and right, before handing both to the two-person effect
 * activity. Tapping a slot stores it in selectedModelView, then opens the face camera, or first
 * asks for confirmation if the slot already holds a face. The camera's result arrives in
 * onActivityResult. There, a type 0 photo is decoded and applied at once. A type 1 result is built
 * by EmotionManager, which answers later through onBitmapFrame. clickLocked and launchPending stop
 * repeated taps from opening several dialogs or camera screens. updateNextButton enables the OK
 * area only once both slots report hasFace.
 */
package com.tencent.ibg.camera.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.demotionsticker.BitmapFrameCallback;
import com.tencent.demotionsticker.DemotionBitmapUtil;
import com.tencent.demotionsticker.EmotionManager;
import com.tencent.demotionsticker.FaceInfo;
import com.tencent.demotionsticker.InterDemotionConfig;
import com.tencent.demotionsticker.ui.DoubleDemotionFragmentActivity;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.mojime.R;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.zebra.util.Util;

import java.io.File;

/**
 * 双人互动魔法起始界面
 *
 */
public class InterDEmotionStartActivity extends BaseCameraActivity implements
		View.OnClickListener, BitmapFrameCallback, SingleModelListener {
	// view
	private ActionBar actionBar;
	/**
	 * The two face slots; each forwards head taps to onModelClick with its own state.
	 */
	private SingleModelView leftModelView;
	private SingleModelView rightModelView;
	private ImageView nextStepButton;
	private LinearLayout okLayout;
	private RelativeLayout bottomLayout, midLayout;
	private RelativeLayout hintImage;
	private TextView hintText;
	// data
	public final static String BUNDLE_KEY_PHOTO_PATH = "bundle_key_photo_path";
	public final static String BUNDLE_KEY_MASK_ID = "bundle_key_mask_id";

	/**
	 * Request code for the face camera; onActivityResult acts on a face result only when it comes
	 * back under this code.
	 */
	public final static int REQUEST_CODE_FACE = 0xABCF;
	public static final String KEY_DYNAMIC_DEMOTION = "intent_key_dynamic_demotion";
	/**
	 * Static copies of the display metrics, filled by readScreenMetrics; initViews reads
	 * screenHeight, so they must be set first.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;
	/**
	 * These equal SingleModelView.STATE_LOADED (1) and STATE_EMPTY (2), because onModelClick
	 * switches on the slot's own state value.
	 */
	private final static int MODE_CHANGE_FACE = 1;
	private final static int MODE_ADD_FACE = 2;

	public final static int REQUEST_CODE_SECOND = 0xABD0;

	/**
	 * Set when launchForResult starts an activity and cleared in onResume, so repeated taps before
	 * returning start nothing more.
	 */
	protected boolean launchPending;
	private InterDemotionConfig modelLoader;
	/**
	 * Slot that the next camera result or built face is written into; it is set on every accepted
	 * tap.
	 */
	private SingleModelView selectedModelView;

	public final static String PREFS_NAME = "qq_xiangji_inter_demotion";
	private final static String KEY_FIRST_CLICK_NEXT = "is_first_click_next_step";
	public final static String KEY_FIRST_LOAD_APP = "is_first_load_app";
	private static String TAG2 = "InterDEmotionStartActivity";

	public static final int BUFFER_SIZE = 1024;

	/**
	 * Set by an accepted model tap; cleared by handler message 2, sent 500 ms after each onResume,
	 * or when the change-face dialog is dismissed.
	 */
	private boolean clickLocked = false;
	private static final int NO_REQUEST = 0;

	// message 2 releases the click lock
	@SuppressLint("HandlerLeak")
	private Handler resetHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				clickLocked = false;
				break;
			default:
				break;
			}
		}

	};
    /**
     * Reads the default display's pixel size and density into the static fields.
     */
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.interdemotion_start_layout);

		GalleryAppImpl.addActivity(this);
        // Must come before initViews, whose margin calculation uses screenHeight.
        readScreenMetrics();
		initViews();
		// Fetches the InterDemotionConfig instance and registers this activity as its
		// BitmapFrameCallback on a separate thread.
		Thread t = new Thread() {

			@Override
			public void run() {
				loadModel();
			}
		};
		t.start();
	}
	private String photoPath;
	private void loadModel() {
		modelLoader = InterDemotionConfig.getInstance();
		modelLoader.setCallback(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean result = false;
		// Back key down returns to MajorActivity, reordered to the front with the splash screen
		// off, and finishes this screen. Other keys and actions go to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(event.getAction()==KeyEvent.ACTION_DOWN){ //按下事件
				Intent intent = new Intent(this, MajorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("showSplashScreen", false);
				startActivity(intent);
				finish();
				result = true;
			}
		}
		if(result == false) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private void initViews() {
		leftModelView = (SingleModelView) findViewById(R.id.idemotion_left_model);
		rightModelView = (SingleModelView) findViewById(R.id.idemotion_right_model);
		leftModelView.setPlaceholder(R.drawable.idemotion_default_head_img);
		rightModelView.setPlaceholder(R.drawable.idemotion_default_head_img);
		leftModelView.setBodyBackground(R.drawable.idemotion_left_body);
		rightModelView.setBodyBackground(R.drawable.idemotion_right_body);
		nextStepButton = (ImageView) findViewById(R.id.idemotion_next_step_btn);
		okLayout = (LinearLayout) findViewById(R.id.idemotion_ok_bkg);
		actionBar = (ActionBar) findViewById(R.id.back);
		actionBar.setActionListener(new ActionBar.ActionListener(){
			@Override
			public void onActionItemClick(int index, int id, View view) {
				// Index -1 is treated as the back item; a synthetic back key-down is dispatched so
				// it takes the onKeyDown path.
				if(index == -1) {
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			}

		});
		bottomLayout = (RelativeLayout) findViewById(R.id.idemotion_bottom_layout);
		midLayout = (RelativeLayout) findViewById(R.id.idemotion_mid_layout);

		RelativeLayout.LayoutParams midLp = (RelativeLayout.LayoutParams) midLayout
				.getLayoutParams();
		// measure(0, 0) measures with an unspecified size, so measured heights are available
		// before the first layout pass.
		bottomLayout.measure(0, 0);
		midLayout.measure(0, 0);
		// Puts the middle block at half the leftover height. Example: 1920 px screen, 200 px
		// bottom, 1000 px middle, 50 dp = 150 px at density 3 gives (1920 - 400 - 1000 - 150) *
		// 0.5 = 185 px.
		midLp.bottomMargin = (int) ((screenHeight
				- bottomLayout.getMeasuredHeight() * 2
				- midLayout.getMeasuredHeight() - PhotoBitmapUtil
					.dipToPx(getApplicationContext(), 50.0f)) * 0.5);
		hintImage = (RelativeLayout) findViewById(R.id.hint_image);
		hintText = (TextView) findViewById(R.id.hint_txt);
		leftModelView.setListener(this);
		rightModelView.setListener(this);
		okLayout.setOnClickListener(this);
		// OK and next start disabled at half alpha until updateNextButton sees faces in both
		// slots.
		okLayout.setEnabled(false);
		nextStepButton.setEnabled(false);
		Util.setViewBgAlpha(nextStepButton, 0.5f);
		Util.setViewBgAlpha(okLayout, 0.5f);
	}

	/**
	 * Returns the screen to its starting hints. setPlaceholder also recycles each slot's source
	 * bitmap and clears its landmarks, so hasFace becomes false.
	 */
	void resetViews() {
		okLayout.setEnabled(false);
		nextStepButton.setEnabled(false);
		hintText.setText(R.string.doubledemotion_hint_start);
		hintImage.setBackgroundResource(R.drawable.idemotion_add_head_img);
		leftModelView.setPlaceholder(R.drawable.idemotion_default_head_img);
		rightModelView.setPlaceholder(R.drawable.idemotion_default_head_img);
		leftModelView.setBodyBackground(R.drawable.idemotion_left_body);
		rightModelView.setBodyBackground(R.drawable.idemotion_right_body);

		navigatingToNext = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The click lock is released half a second after resuming, not at once. Clearing
		// launchPending lets the next launchForResult start an activity.
		resetHandler.sendEmptyMessageDelayed(2, 500);
		launchPending = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles each slot's cropped head bitmap when the screen goes away.
		leftModelView.releaseBitmaps();
		rightModelView.releaseBitmaps();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on a REQUEST_CODE_FACE result with result code 65485. Any other combination is
		// ignored, except request code 0, which is only logged.
		if ((REQUEST_CODE_FACE == requestCode)
				&& (65485 == resultCode)) {
			// view
			if (data == null || hintImage == null || selectedModelView == null) {
				return;
			}
			hintImage
					.setBackgroundResource(R.drawable.idemotion_add_head_img_next);
			hintText.setText(R.string.doubledemotion_hint_another);
			String path = data.getStringExtra("intent_key_face_path");
			int maskId = data.getIntExtra(
					"dynamic_select_facefeature_index",
					-1);
			int type = data.getIntExtra("picdatatype",
					-1);
			// Path and mask index are stored on the slot before branching; they are later passed
			// on by goToDoubleDemotion.
			selectedModelView.photoPath = path;
			selectedModelView.maskId = maskId;

			// Type 0 is a plain photo. The mask id is reset to -1, and the file is decoded with
			// 800 x 800 bounds. The slot is filled only if EmotionManager has face info for that
			// path, but the button state is refreshed either way.
			if (type == 0 && !TextUtils.isEmpty(path)) {
				if (!TextUtils.isEmpty(path)) {
					selectedModelView.maskId = -1;
					Bitmap bitmap = DemotionBitmapUtil.decodeFileScaled(new File(path), 800, 800, false);
					FaceInfo faceInfo = EmotionManager.getInstance().getFaceInfo(
							path);
					if (faceInfo != null) {
						if (selectedModelView != null) {
							selectedModelView.setFaceBitmap(bitmap, faceInfo.faceIndex);
							selectedModelView.setLandmarks(FaceInfo
									.decodeOutlines(faceInfo.outlines));
						}
					}
				}
				updateNextButton();
			} else if (1 == type
					&& !TextUtils.isEmpty(path)) {
				setModelsClickEnabled(false);
				showBuildingDialog(getString(R.string.face_building));
				EmotionManager.getInstance().loadFace(path, maskId, this,
						false);
			}
		}else if(requestCode == NO_REQUEST){
			Log.e(TAG2, "err ");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.idemotion_ok_bkg:
			goToDoubleDemotion();

			break;
		default:
			break;
		}

	}

	/**
	 * Both slots must report hasFace, meaning a live source bitmap plus landmarks. Otherwise the
	 * controls fall back to half alpha and disabled.
	 */
	private void updateNextButton() {
		if (leftModelView.hasFace() && rightModelView.hasFace()) {
			Util.setViewBgAlpha(nextStepButton, 1.0f);
			Util.setViewBgAlpha(okLayout, 1.0f);
			okLayout.setEnabled(true);
			nextStepButton.setEnabled(true);
			hintImage.setBackgroundResource(R.drawable.idemotion_add_head_img);
			hintText.setText(R.string.doubledemotion_hint_finised);
		} else {
			Util.setViewBgAlpha(nextStepButton, 0.5f);
			Util.setViewBgAlpha(okLayout, 0.5f);
			okLayout.setEnabled(false);
			nextStepButton.setEnabled(false);
		}
	}

	// BitmapFrameCallback
	@Override
	public void onBitmapFrame(Bitmap bmp, float[] landmarks, int headId) {
		dismissBuildingDialog();
		if (selectedModelView != null && bmp != null && !bmp.isRecycled()) {
			selectedModelView.setFaceBitmap(bmp, headId);
			selectedModelView.setLandmarks(landmarks);
		}
		updateNextButton();
		setModelsClickEnabled(true);
	}

	@Override
	public void onBitmapFrames(Bitmap[] bmps, float[][] landmarks, int[] headIds) {
	}

	// SingleModelListener

	@Override
	public void onModelClick(int state, SingleModelView view) {
		// Taps are ignored while clickLocked is set. selectedModelView is recorded before the
		// switch, so later results go to the tapped slot.
		if (!clickLocked) {
			selectedModelView = view;
			switch (state) {
			case MODE_CHANGE_FACE:
				clickLocked = true;
				showChangeFaceDialog();
				break;
			case MODE_ADD_FACE:
				clickLocked = true;
				startCameraForFace();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the face camera in double mode; its result returns through onActivityResult under
	 * REQUEST_CODE_FACE.
	 */
	private void startCameraForFace() {
		Intent intent = new Intent(this, DemotionCameraActivity.class);
		intent.putExtra("isdoublemode", true);
		launchForResult(intent, REQUEST_CODE_FACE);
	}

	private void launchForResult(Intent intent, int requestCode) {
		if (!launchPending) {
			launchPending = true;
			startActivityForResult(intent, requestCode);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

    private boolean navigatingToNext = false;
	/**
	 * The left slot is sent as the first face and the right slot as the second. This screen is not
	 * finished, so going back returns here.
	 */
	private void goToDoubleDemotion() {
		Intent intent = new Intent(this, DoubleDemotionFragmentActivity.class);
		intent.putExtra("doubleMode_FirstPhotoPath", leftModelView.photoPath);
		intent.putExtra("doubleMode_FirstMaskId",leftModelView.maskId);
		intent.putExtra("doubleMode_SecondPhotoPath",rightModelView.photoPath);
		intent.putExtra("doubleMode_SecondMaskId",rightModelView.maskId);
        navigatingToNext = true;
		startActivity(intent);
	}

	private void showChangeFaceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(this.getString(R.string.change_face_content));

		// The positive button, labelled "no", only dismisses. The negative button, labelled "yes",
		// dismisses and reopens the camera. Either way onDismiss clears clickLocked.
		builder.setPositiveButton(this.getString(R.string.com_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(this.getString(R.string.com_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						startCameraForFace();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				clickLocked = false;
			}
		});
	}

	/**
	 * Null-checked, since callbacks may arrive before or after the views are bound.
	 */
	private void setModelsClickEnabled(boolean clickEnabled) {
		if (leftModelView != null) {
			leftModelView.setClickEnabled(clickEnabled);
		}
		if (rightModelView != null) {
			rightModelView.setClickEnabled(clickEnabled);
		}
	}

}
