package com.tencent.ibg.camera.ui.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.widget.WaterMarkListAdapter;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.ui.photoadjust.PhotoAdjustView;

/**
 * 拍摄界面
 */
public class WatermarkCameraActivity extends BaseCameraActivity implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {

    // Dismisses the network dialog once a connection is available again
    class NetworkReceiver extends BroadcastReceiver {

        /**
         * This inner receiver holds a reference to the enclosing activity and reads its
         * networkDialog field.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is never read; connectivity is checked again, so any broadcast sent to
            // this receiver can close the dialog. The null and isShowing checks keep it from
            // acting when no dialog is up.
            if (com.tencent.zebra.util.Util.hasNetworkConnection(WatermarkCameraActivity.this.appContext)
                    && WatermarkCameraActivity.this.networkDialog != null
                    && WatermarkCameraActivity.this.networkDialog.isShowing()) {
                WatermarkCameraActivity.this.networkDialog.dismiss();
                // Cleared after dismissing so later broadcasts fail the null check and do not
                // dismiss the same dialog twice.
                WatermarkCameraActivity.this.networkDialog = null;
            }
        }
    }

    public static final String WEIXIN = "weixin";

    public static final String PLATFORM_TYPE = "platform";

    private static final String TAG3;

    /**
     * Static and public, so one value is shared by every instance and can be written from outside
     * this class.
     */
    public static int orientationSign;

    /**
     * Static, so the mode is shared by all instances and outlives a single activity instance.
     */
    private static int captureMode;

    /**
     * Static, so the last stored rectangle is kept across activity instances.
     */
    static Rect previewRect;

    public WaterMarkListViewNineOld mWaterMarkListNine;

    int currentPosition;

    private GalleryAppImpl galleryApp;

    private WaterMarkListAdapter mWaterMarkAdapter;

    private RelativeLayout topBar;

    private ViewGroup flashContainer;

    private ViewGroup bottomContainer;

    private RotateImageView filterButton;

    private RotateImageView bottomRotateView;

    private RotateImageView backButton;

    private RelativeLayout bottomBar;

    private LinearLayout bottomLayout;

    private RelativeLayout bottomLayout2;

    private RotateImageView mCosmeticHeaderButton;
    private RotateImageView mCosmeticNoneButton;
    private RotateImageView mCosmeticWeakButton;
    private RotateImageView mCosmeticMediumButton;
    private RotateImageView mCosmeticStrongButton;

    private RotateImageView cancelButton;

    private RotateImageView rotateImageView2;

    private RotateImageView retakeButton;

    private WaterMarkBtnSwitch watermarkSwitch;

    private RotateImageView mMoreWatermarkButton;

    private ItemSelectHandler itemSelectHandler;

    private ProgressDialog progressDialog;

    private AlertDialog networkDialog;

    private SharedPreferences preferences;

    private WatermarkCameraActivity.NetworkReceiver networkReceiver;

    private IntentFilter receiverFilter;

    private boolean isDownStrategy;

    /**
     * Volatile makes a write from one thread visible to others, but a check followed by a set is
     * still not atomic.
     */
    private volatile boolean captureBusy;

    private int cameraStateType;

    private long lastTimestamp;

    private String photoName;

    private String defaultText;

    private String locFailedText;

    private String locFailedHint;

    private String deviceText;

    private String locationText;

    private RelativeLayout guideLayout;

    private RelativeLayout captureLayout;

    private FrameLayout mMainContentPic;

    private RelativeLayout cameraLayout;

    private WaterMarkListView mWaterMarkListView;

    private WatermarkCameraActivity.CameraGestureListener gestureListener;

    private GestureDetector gestureDetector;

    private Paint paint;

    Intent pendingIntent;

    private IWXAPI wxApi;

    private Dialog currentDialog;

    private ProgressDialog loadingDialog3;

    private Bitmap previewBitmap = null;
    private Bitmap backupPhotoImage = null;
    private Bitmap cachedBitmap = null;
    private Bitmap cachedBitmap2 = null;

    private boolean isCancelled = false;

    private boolean isLoadingData = false;

    private boolean isCameraReady = true;

    private boolean isLoadedFromThirdApp = false;

    private boolean isGuideShown = false;

    /**
     * Volatile for visibility across threads. It gives no mutual exclusion.
     */
    private volatile boolean isPlaceSelecting = false;

    /**
     * Volatile for visibility across threads. It gives no mutual exclusion.
     */
    private volatile boolean isCaptureLaunched = false;

    private int displayRotation = -1;

    private int scrollOffset = 0;

    private float scaleRatio = 1.0F;

    private String currentText = null;

    private View coverView = null;

    private ImageView previewImage = null;

    PhotoAdjustView photoAdjustView = null;

    public Bitmap adjustedBitmap = null;

    private boolean adjustMode = false;

    private WatermarkShow watermarkRenderer = null;

    private int counter = 0;

    private int fontSize = 26;

    public int currentWatermarkIndex = 0;

    public int orientation = 0;

    boolean gesturesFlipped = false;

    private boolean isDirty = false;

    private int selectedPosition = -1;
}
