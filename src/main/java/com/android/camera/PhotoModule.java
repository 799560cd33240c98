package com.android.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.camera.ui.FocusRenderer;
import com.android.camera.ui.PreviewSurfaceView;
import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraDeviceManager;
import com.android.camera_sdk.CameraGLView;
import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraHolder;
import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.FilterManager;
import com.valtetor.filter.GLSLRender;
import com.tencent.bitmaputil.BitmapUtils2;
import com.tencent.bitmaputil.Logger;
import com.tencent.camera.BottomBarSlider;
import com.tencent.camera.BottomBarWrap;
import com.tencent.camera.CameraAppHolder;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera.SoundPlayer;
import com.tencent.common.AppUtil;
import com.tencent.common.ExifReader;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.camera2.CameraFeatureManager;
import com.tencent.gallery.config.CameraModeConfig;
import com.tencent.gallery.util.StoragePaths;
import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;
import com.tencent.ibg.camera.ui.activity.DemotionCameraActivity;
import com.tencent.mojime.R;
import com.tencent.utils.ExifUtil;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.watermark.geometry.RectRotator;
import com.tencent.zebra.foundation.widget.FaceDetectorView;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.TimeCostRecorder;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * The Camera app itself as a {@link com.android.camera.CameraModule}.
 */
@TargetApi(9)
public abstract class PhotoModule implements Camera.PreviewCallback, SensorEventListener, SurfaceHolder.Callback,
        View.OnClickListener, CameraModule, CameraPreference.OnPreferenceChangedListener, FocusOverlayManager.Listener,
        LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener, PreviewGestures.Listener,
        ShutterButton.OnShutterButtonListener, CameraHolder.PreviewListener, CameraGLView.FaceListener,
        RoundProgressBar.ProgressListener, BottomBarSlider.Listener {

    // Camera states.
    protected static final int STATE_IDLE = 0;
    /**
     * Values stored in cameraState. State 1 has no constant; setCameraState(1) is called once
     * preview is running or a focus pass ends, and isPreviewActive treats 1 as the ready state.
     */
    protected static final int STATE_FOCUSING = 2;
    /**
     * Set by capture() right after takePicture; while it holds, capture, taps, center focus and
     * shutter focus are refused until preview restarts and the state moves back to 1.
     */
    public static final int STATE_SNAPPING = 3;
    /**
     * Set by onCameraPicked while the screen nail copies its texture; dispatchTouchEvent, capture
     * and tap focus ignore input in this state, and isPreviewActive reports false.
     */
    public static final int STATE_SWITCHING = 4;

    // Main handler messages.
    public static final int MSG_SWITCH_CAMERA_NOW = 15;
    private static final String TAG = "TencentModule";
    /**
     * Request codes that onActivityResult tells apart; only these two produce a result and finish
     * the activity.
     */
    private static final int REQUEST_CROP = 1000;
    private static final int REQUEST_EXTERNAL_CAPTURE = 2000;
    /**
     * Codes handled by MainHandler. Each value must stay distinct from the public codes further
     * down (15, 16, 18 and 21 to 29), since they share one handler and one switch.
     */
    private static final int MSG_START_PREVIEW = 1;
    private static final int MSG_FIRST_TIME_INIT = 2;
    private static final int MSG_CLEAR_SCREEN_DELAY = 3;
    private static final int MSG_SET_PARAMETERS_WHEN_IDLE = 4;
    private static final int MSG_CHECK_DISPLAY_ROTATION = 5;
    private static final int MSG_UPDATE_ORIENTATION = 6;
    private static final int MSG_SWITCH_CAMERA = 7;
    private static final int MSG_SWITCH_ANIMATION = 8;
    private static final int MSG_CAMERA_OPEN_DONE = 9;
    private static final int MSG_START_PREVIEW_DONE = 10;
    private static final int MSG_OPEN_CAMERA_FAIL = 11;
    private static final int MSG_CAMERA_DISABLED = 12;
    private static final int MSG_START_SNAPPING = 13;
    private static final int MSG_TAKE_SNAPSHOT = 14;
    private static final int CODE_17 = 17;
    /**
     * Sent by ImageSaveThread.storeImage and by PictureTakenCallback; every sender first removes a
     * pending copy, so at most one capture-done message waits in the queue.
     */
    private static final int MSG_CAPTURE_DONE = 30;
    /**
     * Any camera failure ends here: MainHandler finishes the activity with result code 102.
     */
    private static final int MSG_CAMERA_ERROR = 31;
    /**
     * Posted by storeImage when no bitmap could be produced; MainHandler finishes the activity
     * with result code 101.
     */
    private static final int MSG_CREATE_PHOTO_FAIL = 32;

    // Flags for applyCameraParameters.
    private static final int UPDATE_PARAM_INITIALIZE = 1;
    private static final int UPDATE_PARAM_ZOOM = 2;
    private static final int UPDATE_PARAM_PREFERENCE = 4;

    /**
     * Delay handed to CameraDeviceManager.scheduleRelease when a pause happens while the activity
     * defers camera release.
     */
    private static final int CAMERA_RELEASE_DELAY_MS = 1000;
    protected static final int DEFAULT_VALUE = 0;
    /**
     * Bundle keys shared by faceAnalysis and faceCosmetic, which write them, and
     * FaceDetectorThread, which reads them back.
     */
    public static final String FACE_SCALE_KEY = "faceScale";
    public static final String COSMETIC_DEGREE_KEY = "cosmeticDegree";
    /**
     * Written by the face thread after each finished detection and read by onPreviewFrame to
     * throttle; being static, it is shared by every module instance.
     */
    static long lastFaceDetectTime;
    /**
     * Minimum gap between face detections; onPreviewFrame drops frames that arrive sooner, so
     * detection runs at most about 12 times a second.
     */
    static final long faceDetectIntervalMs = 80L;
    public static final int MSG_RESET_SETTINGS = 16;
    /**
     * Extra read once in init into quickCapture.
     */
    private static final String QUICK_CAPTURE_EXTRA = "android.intent.extra.quickCapture";
    private static final int DEFAULT_FLAG = 1;
    /**
     * Two minutes; keepScreenOn schedules MSG_CLEAR_SCREEN_DELAY this far ahead, and each user
     * interaction restarts the timer.
     */
    private static final int SCREEN_ON_TIMEOUT_MS = 120000;
    /**
     * Name of the private file writeCaptureOutput uses when the capture intent gave no output Uri.
     */
    private static final String CROP_TEMP_FILE = "crop-temp";
    public static final int CODE_18 = 18;
    /**
     * Upper bound on the squared distance between two accelerometer readings that still counts as
     * calm. A change of (1, 1, 1) gives 1+1+1 = 3 and is calm; (2, 0, 0) gives 4 and counts as
     * movement.
     */
    private static final double STABLE_DELTA = 3.0;
    /**
     * LEVEL_ZERO is the value stableCount is reset to when movement starts.
     */
    private static final int LEVEL_ZERO = 0;
    private static final int LEVEL_ONE = 1;
    private static final int LEVEL_TWO = 2;
    /**
     * Public codes posted by other classes or by this one to mainHandler; MSG_SHOW_FOCUS_AREA,
     * MSG_AUTO_FOCUS_RESULT and MSG_AUTO_FOCUS_CENTER are produced inside this class with delays.
     */
    public static final int MSG_BACK_PRESSED = 21;
    public static final int MSG_SELECT_FRONT_CAMERA = 22;
    public static final int MSG_SELECT_BACK_CAMERA = 23;
    public static final int MSG_PARAMETERS_APPLIED = 26;
    public static final int MSG_SHOW_FOCUS_AREA = 27;
    public static final int MSG_AUTO_FOCUS_RESULT = 28;
    public static final int MSG_AUTO_FOCUS_CENTER = 29;
    protected static final int INVALID_ID = -1;

    /**
     * Static flag rewritten by every isFrontCamera call, so it reflects whichever camera was
     * checked last.
     */
    public static boolean cameraSwitched = false;
    /**
     * Upper bound on frames per burst; takeSnapshot stops and clears takingPicture once snapCount
     * reaches it.
     */
    static int MAX_SNAP_COUNT = 50;
    @SuppressLint("InlinedApi")
    static String[] flashModes = {"auto", "on", "off"};
    /**
     * Calm samples needed before the device is called stable; stableCount must exceed it, so the
     * fifth consecutive calm sample triggers onDeviceStable.
     */
    private static int stableThreshold = 4;
    /**
     * 50,000,000 ns = 50 ms between sensor samples that onSensorChanged evaluates; events in
     * between only update the last reading.
     */
    private static long sensorIntervalNanos = 50000000L;
    /**
     * Static, so it survives module re-creation; init and setSensorEnabled combine it with
     * auto-focus support and the absence of HDR.
     */
    private static boolean sensorEnabled = false;

    RenderOverlay renderOverlay;
    /**
     * cameraDisplayOrientation is the camera orientation for display rotation 0,
     * displayOrientation the one for the current rotation; cameraRotation only stores what
     * rotateCamera is given.
     */
    int cameraDisplayOrientation;
    int displayOrientation;
    int cameraRotation;
    /**
     * Set once by initializeFirstTime; onResumeAfterSuper uses it to choose between the first-time
     * path and resumeInit.
     */
    protected boolean initialized;
    boolean imageCaptureIntent;
    boolean fromWXReq;
    String transaction;
    public long autoFocusTime;
    /**
     * Timing figures filled in by the capture callbacks, all in milliseconds measured with
     * System.currentTimeMillis.
     */
    public long shutterDelay;
    public long postViewDelay;
    public long pictureDisplayDelay;
    public long jpegCallbackDelay;
    private boolean cannotConnect;
    public long captureStartTime;
    FocusOverlayManager focusManager;
    CameraOpenThread cameraOpenThread;
    FaceDetectorThread faceDetectorThread;
    PreviewGestures gestures;
    CameraGLView cameraDevice;
    BaseFilter filter;
    /**
     * Set in updateCameraParametersPreference: previewWidth and previewHeight are the on-screen
     * preview size after fitting it into the screen, and the focus offsets are reset to 0 there.
     */
    int screenWidth;
    int screenHeight;
    int previewWidth;
    int previewHeight;
    int focusOffsetX;
    int focusOffsetY;
    /**
     * Both save threads are created in initializeFirstTime or resumeInit and finished in
     * onPauseAfterSuper, so they exist only between resume and pause.
     */
    private ImageSaveThread imageSaveThread;
    private JobThread jobThread;
    private UriSaveThread uriSaveThread;
    private int displayRotation;
    /**
     * JPEG rotation chosen in capture() from the device orientation and written into the
     * parameters before takePicture.
     */
    private int jpegRotation;
    private ContentResolver contentResolver;
    private long autoFocusStartTime;
    long shutterTime;
    long postViewTime;
    long rawTime;
    long jpegCallbackTime;
    long jpegSavedTime;
    /**
     * Time the camera finished starting preview; MSG_CHECK_DISPLAY_ROTATION keeps polling for five
     * seconds after it.
     */
    private long lastCameraTick;
    private byte[] jpegImageData;
    private FocusRenderer focusRenderer;
    private ZoomRenderer zoomRenderer;
    private String sceneMode;
    private Toast toast;
    private boolean quickCapture;
    private boolean cameraDisabled;
    /**
     * Flags waiting to be applied because the preview was busy; applyCameraFeatures OR-s new flags
     * in and clears them once applied.
     */
    private int pendingCameraFeatures;
    /**
     * Zoom index chosen by ZoomChangeListener and written into the parameters by applyZoomValue;
     * reset to 0 on resume.
     */
    private int zoomValue;
    private int zoomMax;
    private List<Integer> zoomRatios;
    private boolean focusAreasSupported;
    private boolean meteringAreasSupported;
    private boolean autoExposureLockSupported;
    private boolean autoWhiteBalanceLockSupported;
    private ContentProviderClient mediaProvider;
    private ShutterButton shutterButton;
    private int pictureHeight;
    private int pictureWidth;
    /**
     * Width divided by height of the size a capture intent asked for, or 0 when none was given;
     * non-zero makes storeImage fit every saved bitmap to that aspect.
     */
    private float pictureRatio;
    private FaceDetectorView faceDetectorView;
    private String cropPath;
    /**
     * Destination of the current picture; save callbacks read and write it while holding the
     * PhotoModule monitor.
     */
    private Uri saveUri;
    private int effectPos;
    private View blocker;
    /**
     * Set by skipNextTapOnce; the next tap inside the preview is swallowed once and the flag
     * clears.
     */
    private boolean skipNextTap;
    private PhotoModuleViewManager viewManager;
    private double sensorDelta;
    private SensorManager sensorManager;
    /**
     * The single preview buffer handed to the camera; onPreviewFrame returns it to the camera on
     * every frame so frames keep arriving.
     */
    private byte[] previewCallbackBuffer;
    /**
     * Reused between frames by the face thread and replaced only when the preview size changes.
     */
    private Bitmap faceBitmap;
    private boolean faceDetectBusy;
    private String originPath;
    /**
     * A face-analysis request held back until sendPendingMessage; guarded by the PhotoModule
     * monitor, and its bitmap is recycled if it is replaced or dropped.
     */
    private Message pendingFaceMessage;
    BaseCameraActivity activity;
    View rootView;
    /**
     * Written both by CameraOpenThread and by switchCamera on the main thread; null whenever no
     * camera is open.
     */
    CameraHolder.CameraProxy cameraProxy;
    int cameraId;
    /**
     * Working copy of the camera settings; code changes it and then pushes it with
     * cameraProxy.setParameters, sometimes reading it back because the driver may adjust values.
     */
    Camera.Parameters parameters;
    boolean paused;
    /**
     * Snapshot taken right after opening, used by readCameraParameters for capability checks and
     * handed to the focus manager.
     */
    Camera.Parameters defaultParameters;
    protected boolean hdrSupported;
    ComboPreferences preferences;
    protected PreviewFrameLayout previewFrameLayout;
    PreviewSurfaceView previewSurface;
    volatile SurfaceHolder surfaceHolder;
    /**
     * -1 means no switch is pending; onCameraPicked accepts a new choice only then, and
     * switchCamera consumes it.
     */
    protected int pendingCameraId = -1;
    /**
     * orientation is the last device orientation in degrees, lastOrientation its value at capture
     * time, and orientationCompensation that angle plus the display rotation, modulo 360.
     */
    private int orientation = 0;
    private int lastOrientation = 0;
    private int orientationCompensation = 0;
    /**
     * Tap area cached by onSingleTapUp and recomputed only after onSizeChanged sets
     * needsRectUpdate.
     */
    Rect previewRect = new Rect();
    boolean needsRectUpdate = true;
    /**
     * When both are true, updateCameraParametersPreference forces focus mode "auto",
     * startPreviewFlow keeps the touch focus, and startPreviewInternal schedules the focus area.
     */
    boolean surfaceReady = false;
    boolean pictureTaken = false;
    /**
     * Counts camera errors since the last resume, camera pick or taken picture; it decides whether
     * errorCallback retries or gives up.
     */
    int errorCount = 0;
    /**
     * The first two errors other than 100 (Camera.CAMERA_ERROR_SERVER_DIED) reopen the camera
     * through switchCamera; a third error, or any server-died error, posts MSG_CAMERA_ERROR.
     * Example: errors 1 and 2 reopen, error 3 finishes the activity.
     */
    Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            Log.e(TAG, "Got camera error callback. error=" + error);
            errorCount++;
            if (errorCount <= 2 && error != 100) {
                switchCamera();
            } else {
                mainHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
            }
        }
    };
    int screenSetting = 0;
    private boolean pendingBack = false;
    private Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * focusAreaShown is set when a focus pass starts and lets onDeviceStable reset focus;
     * firstFocusDelay gives only the first pass a longer 3000 ms reset.
     */
    public boolean focusAreaShown = false;
    public boolean firstFocusDelay = true;
    public int cameraState = 0;
    /**
     * Set when a shutter click arrives while a snap is still pending; while it holds,
     * startPreviewInternal leaves the focus state alone.
     */
    private boolean shutterPending = false;
    /**
     * Callbacks shared by every takePicture call; only the JPEG callback is created anew per
     * capture.
     */
    private final ShutterCallbackImpl shutterCallback = new ShutterCallbackImpl();
    private final PostViewCallback postViewCallback = new PostViewCallback();
    private final RawPictureCallback rawCallback = new RawPictureCallback();
    private final AutoFocusCallbackImpl autoFocusCallback = new AutoFocusCallbackImpl();
    /**
     * Created only when the platform offers the focus-move callback, otherwise null; typed as
     * Object so the class is not referenced on older platforms.
     */
    private final Object autoFocusMoveCallback =
            CameraModeConfig.HAS_AUTO_FOCUS_MOVE_CALLBACK ? new AutoFocusMoveCallbackImpl() : null;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this module.
     */
    public final Handler mainHandler = new MainHandler();
    /**
     * CameraOpenThread blocks on this after opening the camera until init opens it once the views
     * and view manager exist.
     */
    ConditionVariable cameraOpenCondition = new ConditionVariable();
    /**
     * True while a burst runs; dispatchTouchEvent hands touches straight to the activity and
     * onSwitchCamera is ignored meanwhile.
     */
    private boolean takingPicture = false;
    int snapCount = 0;
    boolean snapped = false;
    protected boolean firstRun = true;
    private long lastSensorTime = 0L;
    private float lastSensorX = 0.0F;
    private float lastSensorY = 0.0F;
    private float lastSensorZ = 0.0F;
    private int stableCount = 0;
    private boolean deviceStable = true;
    private boolean sensorRegistered = false;
    private boolean cartoomActive = false;
    /**
     * Closed by the shutter callback and opened again on every path that ends a capture, so code
     * that waits on getPictureCondition waits until the picture is handled.
     */
    private ConditionVariable pictureCondition = new ConditionVariable();
    /**
     * Volatile because it is set from camera callbacks and read elsewhere; the shutter sets it
     * true and the end of a capture sets it false.
     */
    private volatile boolean jobCancelled = false;
    protected boolean faceDetectEnabled = false;

    /**
     * Forwards the flag to the gesture detector when it exists; before initCameraUi creates
     * gestures the call has no effect.
     */
    public void setGesturesFlipStatus(boolean isFlip) {
        Log.d("PhotoModule", "PhotoModule SetGesturesFlipStatus isflip = " + isFlip);
        if (gestures != null) {
            gestures.flipped = isFlip;
        }
    }

    /**
     * Order matters: the camera open thread starts early, but it parks on cameraOpenCondition
     * until the layout, preferences and view manager below exist. checkImageCaptureIntent must run
     * before initBlockerAndIntent because the latter reads imageCaptureIntent.
     */
    @Override
    public void init(BaseCameraActivity activity, View rootView, boolean reuseScreenNail) {
        CameraFeatureManager.getInstance().isRestrictedMode();
        firstRun = false;
        this.activity = activity;
        this.rootView = rootView;
        faceDetectorView = new FaceDetectorView(activity);
        preferences = new ComboPreferences(this.activity);
        CameraSettings.upgradeGlobalPreferences(this.activity, preferences.getGlobal());
        // An id given in the intent wins over the stored preference; the stored one is used only
        // when the intent gives -1.
        cameraId = getPreferredCameraId(preferences);
        contentResolver = this.activity.getContentResolver();
        // Opening starts here in the background; the thread later reads parameters and builds the
        // focus manager.
        cameraOpenThread = new CameraOpenThread();
        cameraOpenThread.start();
        faceDetectorThread = new FaceDetectorThread();
        faceDetectorThread.start();
        // JobThread starts itself in its constructor; postJob depends on its handler, which exists
        // only once the thread's looper is prepared.
        jobThread = new JobThread();
        FilterManager.init(this.activity);
        filter = FilterManager.currentFilter;
        this.activity.getLayoutInflater().inflate(getLayoutId(), (ViewGroup) this.rootView);
        imageCaptureIntent = checkImageCaptureIntent();
        if (CameraModeConfig.USE_SCREEN_NAIL) {
            if (reuseScreenNail) {
                this.activity.reuseCameraScreenNail(!imageCaptureIntent);
            } else {
                this.activity.createCameraScreenNail(!imageCaptureIntent);
            }
        }
        // Local preferences are keyed by camera id, so this must follow the choice of cameraId and
        // precede the local upgrade.
        preferences.setLocalId(this.activity, cameraId);
        CameraSettings.upgradeLocalPreferences(preferences.getLocal());
        // Exposure compensation goes back to 0 on every launch.
        resetExposure();
        initPreviewLayout();
        viewManager = new PhotoModuleViewManager(this.activity, this, this.rootView, null);
        // Releases CameraOpenThread; it needs rootView for initFocusManager and previewFrameLayout
        // for parameter updates, both set above.
        cameraOpenCondition.open();
        initBlockerAndIntent();
        quickCapture = this.activity.getIntent().getBooleanExtra(QUICK_CAPTURE_EXTRA, false);
        CameraAppHolder.context = this.activity.getAppContext();
        // Combined with the non-short-circuit & operator, so all three terms are evaluated; the
        // sensor stays off when HDR is supported or auto focus is not.
        sensorEnabled = (Boolean) CameraAppHolder.getInstance().get(CameraAppHolder.KEY_SENSOR_FOCUS)
                & CameraFeatureManager.getInstance().isAutoFocusSupported() & !hdrSupported;
    }

    /**
     * Sets saveUri for a capture intent: the caller's "output" Uri if given, otherwise a new media
     * store row named from the current time. date_modified and date_added are in seconds, for
     * example 12345 ms becomes 12.
     */
    private void setupCaptureOutputUri() {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            saveUri = (Uri) extras.getParcelable("output");
            if (saveUri == null) {
                long now = System.currentTimeMillis();
                String name = Util.createJpegName(now) + ".jpg";
                ContentValues values = new ContentValues();
                values.put("title", name);
                values.put("_display_name", name);
                values.put("datetaken", Long.valueOf(now));
                values.put("mime_type", "image/jpeg");
                values.put("date_modified", Long.valueOf(now / 1000L));
                values.put("date_added", Long.valueOf(now / 1000L));
                values.put("_data", StoragePaths.CAMERA_DIR + "/" + name);
                saveUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            extras.getString("crop");
        } else {
            long now = System.currentTimeMillis();
            String name = Util.createJpegName(now) + ".jpg";
            ContentValues values = new ContentValues();
            values.put("title", name);
            values.put("_display_name", name);
            values.put("datetaken", Long.valueOf(now));
            values.put("mime_type", "image/jpeg");
            values.put("date_modified", Long.valueOf(now / 1000L));
            values.put("date_added", Long.valueOf(now / 1000L));
            values.put("_data", StoragePaths.CAMERA_DIR + "/" + name);
            saveUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Starts a burst: resets the counter, takes the first frame at once and disables the snap
     * button until unlockSnapping.
     */
    void lockSnapping() {
        snapCount = 0;
        takingPicture = true;
        takeSnapshot();
        if (activity.getSnapButton() != null) {
            activity.getSnapButton().setEnabled(false);
        }
    }

    /**
     * Ends a burst and re-enables the snap button; onShutterButtonRelease calls it.
     */
    void unlockSnapping() {
        snapCount = 0;
        takingPicture = false;
        if (activity.getSnapButton() != null) {
            activity.getSnapButton().setEnabled(true);
        }
    }

    public boolean isSnapping() {
        return takingPicture;
    }

    /**
     * Takes one frame of a burst. Each finished frame comes back through onSnapshotTaken, which
     * posts MSG_TAKE_SNAPSHOT and calls this again, so the chain stops when snapCount reaches 50
     * or takingPicture is cleared. With no cameraDevice the count still rises but nothing is
     * taken.
     */
    void takeSnapshot() {
        if (takingPicture && snapCount < MAX_SNAP_COUNT) {
            snapCount++;
            if (cameraDevice != null) {
                if (CameraModeConfig.USE_SCREEN_NAIL) {
                    ((CameraScreenNail) activity.screenNail).setSnapshotMode(true);
                }
                cameraDevice.snapShot();
                SoundPlayer.getInstance(activity).playSound(R.raw.fastshutter2);
                snapped = true;
            }
        } else {
            takingPicture = false;
        }
    }

    /**
     * Reloads shared settings and reapplies them: filter, HDR, and a camera reopen through
     * switchCamera. When the front camera is active it queues the back camera first, so a reset
     * always ends on the back camera.
     */
    private void updateCameraSettings() {
        CameraAppHolder.getInstance().reload();
        filter = FilterManager.currentFilter;
        applyHdrSetting(((Boolean) CameraAppHolder.getInstance().get(CameraAppHolder.KEY_HDR)).booleanValue());
        if (cameraId == CameraDeviceManager.getInstance().getFrontCameraId()) {
            pendingCameraId = CameraDeviceManager.getInstance().getBackCameraId();
        }
        switchCamera();
        viewManager.refreshSettings();
        // Passes the negation of the stored settings state to updateSettingsState.
        updateSettingsState(
                !((Boolean) CameraAppHolder.getInstance().get(CameraAppHolder.KEY_SETTINGS_STATE)).booleanValue());
    }

    /**
     * Turns location recording on by default only when the preference was never set and a back
     * camera exists.
     */
    private void initRecordLocation() {
        if (!RecordLocationPreference.isSet(preferences) && CameraDeviceManager.getInstance().getBackCameraId() != -1) {
            saveRecordLocation("on");
        }
    }

    /**
     * Writes the value and reapplies all preferences through onPreferenceChanged, which does
     * nothing while paused.
     */
    private void saveRecordLocation(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_camera_recordlocation_key", value);
        CameraSettings.applyEditor(editor);
        onPreferenceChanged();
    }

    /**
     * Hooks renderers, face view and gesture receivers onto the current render overlay. It can run
     * again after the layout is rebuilt, so the face view is removed from its old parent first;
     * addView throws if the view already has one.
     */
    private void attachRenderers() {
        if (focusRenderer != null) {
            renderOverlay.addRenderer(focusRenderer);
            focusManager.setFocusRenderer(focusRenderer);
        }
        if (zoomRenderer != null) {
            renderOverlay.addRenderer(zoomRenderer);
        }
        if (faceDetectorView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (faceDetectorView.getParent() != null) {
                ((ViewGroup) faceDetectorView.getParent()).removeView(faceDetectorView);
            }
            renderOverlay.addView(faceDetectorView, params);
        }
        // Receivers are cleared before adding the blocker, so repeated calls do not add it twice.
        if (gestures != null) {
            gestures.clearTouchReceivers();
            gestures.setRenderOverlay(renderOverlay);
            gestures.addTouchReceiver(blocker);
        }
        renderOverlay.requestLayout();
    }

    /**
     * Runs on MSG_CAMERA_OPEN_DONE once parameters are known. The focus renderer and gestures are
     * created only on the first call; later calls just reattach and refresh flash, aspect and
     * zoom.
     */
    void initCameraUi() {
        if (zoomRenderer == null) {
        }
        // The focus renderer is centered on the watermark viewport size.
        if (focusRenderer == null) {
            focusRenderer = new FocusRenderer(activity);
            focusRenderer.setShowCenter(WatermarkShow.getInstance().mViewportW,
                    WatermarkShow.getInstance().mViewportH);
            focusRenderer.setFocus(WatermarkShow.getInstance().mViewportW,
                    WatermarkShow.getInstance().mViewportH);
        }
        if (gestures == null) {
            gestures = new PreviewGestures(activity, this, zoomRenderer);
            gestures.setModule(this);
        }
        attachRenderers();
        bindFlashModePref();
        updatePreviewAspect();
        updateZoom();
    }

    /**
     * Rebinds the flash selector to the current parameters; switchCamera calls it again after
     * opening another camera.
     */
    private void bindFlashModePref() {
        activity.initFlashModeView("pref_camera_flashmode_key", flashModes, parameters, this, preferences);
    }

    /**
     * Finds the preview frame and registers this module for size changes, which reach
     * onSizeChanged.
     */
    void initPreviewLayout() {
        previewFrameLayout = (PreviewFrameLayout) rootView.findViewById(R.id.frame);
        activity.setPreviewFrameLayout(previewFrameLayout);
        previewFrameLayout.setOnSizeChangedListener(this);
        previewFrameLayout.setOnLayoutChangeListener(activity);
    }

    public PhotoModuleViewManager getViewManager() {
        return viewManager;
    }

    public boolean isSliderExpanded() {
        return viewManager != null ? viewManager.isSliderExpanded() : false;
    }

    /**
     * Any touch ends the cartoon animation state, so the following onCartoonTimeout does nothing.
     */
    @Override
    public void onCartoonTouch(MotionEvent ev) {
        cartoomActive = false;
    }

    /**
     * Hides the cartoon view only if no touch or slide capture cleared the flag first, and
     * unblocks the focus renderer if focus was blocked.
     */
    @Override
    public void onCartoonTimeout() {
        if (cartoomActive) {
            cartoomActive = false;
            viewManager.getCartoonView().stopCartoom();
            viewManager.getCartoonView().setVisibility(View.GONE);
            if (focusManager.isFocusBlocked()) {
                focusRenderer.setBlockFocus(false);
            }
        }
    }

    public void onSlideDirection(boolean isLeft) {
    }

    public Context getContext() {
        return activity.getAppContext();
    }

    @Override
    public View getBottomBarView() {
        return viewManager.getBottomBar();
    }

    @Override
    public View getBottomBarContent() {
        return viewManager.getBottomBarContent();
    }

    @Override
    public void onSlideCancel() {
    }

    @Override
    public void onSlideFinish() {
    }

    @Override
    public void onSlideBack() {
    }

    @Override
    public void onSlideStop() {
    }

    /**
     * A slider capture clears the cartoon state and is treated as a touch shutter click.
     */
    @Override
    public void onSlideCapture() {
        cartoomActive = false;
        onShutterButtonClick(true);
    }

    @Override
    public void onSlideStateChanged(int event, int oldValue) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Acts only when the requested value differs from the current one. The stored result can still
     * be false when enabling, for example with HDR supported, and then the sensor is unregistered.
     */
    protected void setSensorEnabled(boolean enable) {
        if (enable != sensorEnabled) {
            sensorEnabled = enable && CameraFeatureManager.getInstance().isAutoFocusSupported() && !hdrSupported;
            if (sensorEnabled) {
                registerSensor();
            } else {
                unregisterSensor();
            }
        }
    }

    /**
     * Writes "0" only when the stored exposure differs, so a normal launch applies no editor.
     */
    private void resetExposure() {
        if (!"0".equals(preferences.getString("pref_camera_exposure_key", "0"))) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pref_camera_exposure_key", "0");
            CameraSettings.applyEditor(editor);
        }
    }

    /**
     * Keeps one media provider client from first init or resume until onStop releases it.
     */
    private void acquireMediaProvider() {
        if (mediaProvider == null) {
            mediaProvider = contentResolver.acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    /**
     * Runs once through MSG_FIRST_TIME_INIT, after the first resume. It wires the shutter button,
     * builds the view manager content, creates both save threads and schedules a one-time storage
     * check.
     */
    private void initializeFirstTime() {
        FileLogger.debug(TAG, "initializeFirstTime()");
        if (!initialized) {
            noopInitFirstTime();
            RecordLocationPreference.applyRecordLocation(preferences, contentResolver);
            acquireMediaProvider();
            shutterButton = activity.getShutterButton();
            shutterButton.setOnShutterButtonListener(this);
            setupViewManager();
            imageSaveThread = new ImageSaveThread();
            uriSaveThread = new UriSaveThread();
            initialized = true;
            registerIdleStorageCheck();
            activity.refreshPreview();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noopResumeInit();
                }
            }, 300L);
        }
    }

    /**
     * The idle handler returns false, so the system drops it after its first run and storage is
     * checked only once, when the main queue first goes idle.
     */
    private void registerIdleStorageCheck() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Storage.checkStorage();
                return false;
            }
        });
    }

    // Called on resume when the module was already initialized once.
    private void resumeInit() {
        // The save threads were finished in onPauseAfterSuper, so each resume needs new ones
        // before any capture.
        RecordLocationPreference.applyRecordLocation(preferences, contentResolver);
        imageSaveThread = new ImageSaveThread();
        uriSaveThread = new UriSaveThread();
        updateZoom();
        acquireMediaProvider();
        noopResumeInit();
    }

    /**
     * Shows zoom only when the parameters support it, a zoom renderer exists and the feature is
     * enabled; otherwise an existing renderer gets a maximum of 0. A new change listener is
     * attached on each call.
     */
    private void updateZoom() {
        if (parameters != null && parameters.isZoomSupported() && zoomRenderer != null
                && CameraFeatureManager.getInstance().isZoomEnabled()) {
            zoomMax = parameters.getMaxZoom();
            zoomRatios = parameters.getZoomRatios();
            if (zoomRenderer != null) {
                zoomRenderer.setZoomMax(zoomMax);
                zoomRenderer.setZoom(parameters.getZoom());
                zoomRenderer.setOnZoomChangeListener(new ZoomChangeListener());
                zoomRenderer.showZoom();
            }
        } else if (zoomRenderer != null) {
            zoomRenderer.setZoomMax(0);
        }
    }

    /**
     * Routing order: during a burst the activity gets the event; otherwise the zoom renderer, then
     * the bottom slider in full screen, may consume it. If the slider is mid-slide, a move cancels
     * the gesture; else isMotionInArea false sends it to the activity and true to the gesture
     * detector. In switching state, or when zoom or the slider took it, true is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;
        if (takingPicture) {
            ret = activity.dispatchTouchEventSuper(ev);
        } else {
            BottomBarSlider bottomSlideBlock = viewManager.getSlider();
            if (cameraState != STATE_SWITCHING && (zoomRenderer == null || !zoomRenderer.onTouchEvent(ev))
                    && (!activity.isFullScreen() || bottomSlideBlock == null || !bottomSlideBlock.onTouchEvent(ev))) {
                if (gestures != null && renderOverlay != null) {
                    if (bottomSlideBlock != null && !bottomSlideBlock.isIdle()
                            && ev.getAction() == MotionEvent.ACTION_MOVE) {
                        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                            gestures.cancelGesture();
                        }
                        ret = activity.dispatchTouchEventSuper(ev);
                    } else {
                        ret = viewManager.getBottomBar() != null
                                && !((BottomBarWrap) viewManager.getBottomBar()).isMotionInArea(ev.getX(), ev.getY())
                                ? activity.dispatchTouchEventSuper(ev) : gestures.dispatchTouch(ev);
                    }
                } else {
                    ret = activity.dispatchTouchEventSuper(ev);
                }
            }
        }
        return ret;
    }

    /**
     * Enabled uses the filter currently chosen in FilterManager, disabled uses its original
     * filter; the camera view is updated only when it exists.
     */
    public void setFilterEnabled(boolean enabled) {
        if (enabled) {
            filter = FilterManager.currentFilter;
            if (cameraDevice != null) {
                cameraDevice.setFilter(filter);
            }
        } else {
            filter = FilterManager.originalFilter;
            if (cameraDevice != null) {
                cameraDevice.setFilter(filter);
            }
        }
    }

    public void updateSettingsState(boolean enabled) {
        CameraFeatureManager.getInstance().isRestrictedMode();
    }

    private void noopInitFirstTime() {
    }

    private void noopResumeInit() {
    }

    @Override
    public void onWatermarkChanged(boolean changed) {
    }

    @Override
    public void onWatermarkReady() {
    }

    /**
     * Set true by the shutter callback and false on every path that finishes or aborts a capture.
     */
    public void setJobCancelled(boolean cancelled) {
        jobCancelled = cancelled;
    }

    public boolean isJobCancelled() {
        return jobCancelled;
    }

    /**
     * Exposed so other code can block until a capture finishes; see the shutter callback for when
     * it closes.
     */
    public ConditionVariable getPictureCondition() {
        return pictureCondition;
    }

    void onPreviewData(byte[] data) {
    }

    void onPictureData(byte[] data) {
    }

    /**
     * Empty hook that PictureTakenCallback calls before any JPEG processing.
     */
    void onPictureTakenStart() {
    }

    /**
     * Counterpart of focusManager.setLocked(true) in onPictureTaken.
     */
    public void unlockFocus() {
        if (focusManager != null) {
            focusManager.setLocked(false);
        }
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    /**
     * Jobs run in posting order on the single JobThread looper; after onDestroy sets jobThread to
     * null they are silently dropped.
     */
    public void postJob(Runnable job) {
        if (jobThread != null) {
            jobThread.handler.post(job);
        }
    }

    /**
     * Runs the job on the face thread, after the face work already queued there.
     */
    public void postFaceAnalysis(Runnable job) {
        // The handler is assigned in onLooperPrepared, so posts made before the face thread's
        // looper is ready are skipped.
        if (faceDetectorThread != null && faceDetectorThread.handler != null) {
            faceDetectorThread.handler.post(job);
        }
    }

    /**
     * Moving into state 1 enables gestures only once the activity reports previewReady.
     */
    private void setCameraState(int state) {
        PhotoBitmapUtil.log("PhotoModule setCameraState state=" + state);
        cameraState = state;
        switch (state) {
            case 1:
                if (gestures != null && activity.previewReady) {
                    gestures.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only with a screen nail, outside capture intents, and after preview is ready.
     */
    private void updateScreenNailRotation() {
        if (CameraModeConfig.USE_SCREEN_NAIL && !imageCaptureIntent && activity.previewReady) {
            ((CameraScreenNail) activity.screenNail).setDisplayRotation(displayRotation);
        }
    }

    /**
     * Refused when no camera is open or a snap or switch is in progress; the refusal still opens
     * pictureCondition so waiters do not hang. For HDR the screen nail rotation is updated before
     * takePicture, otherwise after it. A media store Uri is reserved in parallel, sized from the
     * picture size and the JPEG rotation.
     */
    @Override
    public boolean capture() {
        boolean result;
        if (cameraProxy != null && cameraState != STATE_SNAPPING && cameraState != STATE_SWITCHING) {
            captureStartTime = System.currentTimeMillis();
            postViewTime = 0L;
            jpegImageData = null;
            boolean isHdr = "hdr".equals(sceneMode);
            if (isHdr) {
                updateScreenNailRotation();
            }
            if (((Integer) CameraAppHolder.getInstance().get(CameraAppHolder.KEY_CARTOON_MODE)).intValue() == 0) {
                viewManager.getCartoonView().setVisibility(View.GONE);
            }
            // The orientation at this moment is kept so PictureTakenCallback rotates the JPEG for
            // the pose at shutter time, not later.
            lastOrientation = orientation;
            jpegRotation = Util.getJpegRotation(cameraId, orientation);
            parameters.setRotation(jpegRotation);
            cameraProxy.setParameters(parameters);
            // On failure it posts MSG_CAMERA_ERROR and releases waiters, but still goes on to
            // reserve a Uri and enter snapping state.
            try {
                cameraProxy.takePicture(shutterCallback, rawCallback, postViewCallback,
                        new PictureTakenCallback(null), cameraState, focusManager.getCaptureFocusState());
            } catch (Exception e) {
                mainHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
                setJobCancelled(false);
                pictureCondition.open();
            }
            if (!isHdr) {
                updateScreenNailRotation();
            }
            Camera.Size pictureSize = parameters.getPictureSize();
            uriSaveThread.reserveUri(contentResolver, captureStartTime, pictureSize.width, pictureSize.height,
                    jpegRotation);
            setCameraState(STATE_SNAPPING);
            result = true;
        } else {
            pictureCondition.open();
            setJobCancelled(false);
            result = false;
        }
        return result;
    }

    /**
     * Reapplies the full preference set, which includes focus and metering areas and the AE and
     * AWB locks.
     */
    @Override
    public void setFocusParameters() {
        applyCameraParameters(UPDATE_PARAM_PREFERENCE);
    }

    private int getPreferredCameraId(ComboPreferences preferences) {
        int intentCameraId = Util.getIntentCameraId(activity);
        return intentCameraId == -1 ? CameraSettings.readPreferredCameraId(preferences) : intentCameraId;
    }

    /**
     * Gestures, overlay and blocker follow full-screen mode; a gesture in progress is cancelled
     * when leaving it. Without a screen nail the preview surface grows or shrinks instead.
     */
    @Override
    public void onFullScreenChanged(boolean full) {
        if (gestures != null) {
            gestures.setEnabled(full);
            if (!full) {
                gestures.cancelGesture();
            }
        }
        if (renderOverlay != null) {
            renderOverlay.setVisibility(full ? View.VISIBLE : View.GONE);
        }
        if (blocker != null) {
            blocker.setVisibility(!full ? View.GONE : View.VISIBLE);
        }
        if (CameraModeConfig.USE_SCREEN_NAIL) {
            if (activity.screenNail != null) {
                ((CameraScreenNail) activity.screenNail).setFullScreen(full);
            }
        } else if (full) {
            previewSurface.expand();
        } else {
            previewSurface.shrink();
        }
    }

    /**
     * Acts only once CameraOpenThread has finished and been cleared; before that,
     * MSG_START_PREVIEW_DONE attaches the holder. Preview is started here only from idle.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(TAG, "surfaceChanged:" + holder + " width=" + width + ". height=" + height);
        surfaceHolder = holder;
        if (cameraProxy != null && cameraOpenThread == null) {
            try {
                cameraProxy.setPreviewDisplay(holder);
            } catch (Exception e) {
                mainHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
            }
            if (cameraState == STATE_IDLE) {
                startPreviewFlow();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated: " + holder);
    }

    /**
     * The holder is cleared first so a later MSG_START_PREVIEW_DONE does not hand the destroyed
     * surface to the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed: " + holder);
        surfaceHolder = null;
        stopPreviewInternal();
    }

    /**
     * Called from the face thread; the view update is moved onto the UI thread and skipped while
     * the face view is hidden.
     */
    public void showFaceNodes(final QQFaceNode[] faceNodes) {
        if (activity.isFaceViewVisible()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    faceDetectorView.setFaceNodes3(faceNodes);
                }
            });
        }
    }

    /**
     * Only the newest analysis request is kept: a queued what=1 message is removed and any held
     * request is recycled. For the "beauty" template it is sent at once; otherwise it is held in
     * pendingFaceMessage until sendPendingMessage.
     */
    @Override
    public void faceAnalysis(Bitmap originBitmap, float facePicScale) {
        if (faceDetectorThread != null) {
            faceDetectorThread.handler.removeMessages(1);
            Message msg = faceDetectorThread.handler.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putFloat(FACE_SCALE_KEY, facePicScale);
            msg.obj = originBitmap;
            msg.setData(bundle);
            synchronized (this) {
                recyclePendingMessage();
                if ("beauty".equals(WatermarkDataManager.getInstance().getTemplateId())) {
                    sendToFaceAnalysis(msg);
                } else {
                    pendingFaceMessage = msg;
                }
            }
        }
    }

    /**
     * Always sent at once, replacing any queued cosmetic request; the loading dialog shown here is
     * dismissed by the face thread when it finishes.
     */
    @Override
    public void faceCosmetic(Bitmap originBitmap, float facePicScale, int degreeInt) {
        if (faceDetectorThread != null) {
            faceDetectorThread.handler.removeMessages(2);
            Message msg = faceDetectorThread.handler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putFloat(FACE_SCALE_KEY, facePicScale);
            bundle.putInt(COSMETIC_DEGREE_KEY, degreeInt);
            msg.obj = originBitmap;
            msg.setData(bundle);
            FileLogger.debug(TAG, "faceCosmetic(), msg.what = " + msg.what);
            msg.sendToTarget();
            activity.showLoadingDialog();
        }
    }

    /**
     * Also called by the face thread for each detected preview frame, so a held analysis request
     * is discarded as soon as live detection runs again.
     */
    public synchronized void recyclePendingMessage() {
        if (pendingFaceMessage != null) {
            FileLogger.debug(TAG, "recyclePendingMessage()");
            Bitmap bitmap = (Bitmap) pendingFaceMessage.obj;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            pendingFaceMessage = null;
        }
    }

    /**
     * Sends the held request, if any; sendToFaceAnalysis then clears it.
     */
    public synchronized void sendPendingMessage() {
        if (pendingFaceMessage != null) {
            sendToFaceAnalysis(pendingFaceMessage);
        }
    }

    /**
     * Callers hold the PhotoModule monitor. The face-detect dialog shown here is dismissed by the
     * face thread after analysis.
     */
    private void sendToFaceAnalysis(Message msg) {
        FileLogger.debug(TAG, "sendToFaceAnalysis(), msg.what = " + msg.what);
        msg.sendToTarget();
        activity.showFaceDetectDialog();
        pendingFaceMessage = null;
    }

    /**
     * Disabling removes queued preview frames so no stale detection runs; the thread's enabled
     * flag is what the frame handler checks.
     */
    @Override
    public void toggleFaceDetector(final boolean enabled) {
        faceDetectEnabled = enabled;
        if (faceDetectorView != null) {
            if (faceDetectorThread != null && !enabled && faceDetectorThread.handler != null) {
                faceDetectorThread.handler.removeMessages(0);
            }
            faceDetectorThread.enabled = enabled;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    faceDetectorView.setShowFaces(enabled);
                }
            });
        }
    }

    /**
     * The buffer goes back to the camera first, or preview callbacks stop. A frame is queued only
     * when detection is on, the data is non-empty and DateUtils.calcTimeCost reports at least 80
     * ms since the last detection; a queued older frame is replaced, so the face thread sees only
     * the newest one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        camera.addCallbackBuffer(previewCallbackBuffer);
        if (faceDetectEnabled && data != null) {
            if (DateUtils.calcTimeCost(lastFaceDetectTime) < faceDetectIntervalMs) {
                FileLogger.debug(TAG, "onPreviewFrame(), time not great than 80 skip cal face detector");
            } else if (data.length > 0) {
                FileLogger.debug(TAG, "onPreviewFrame(), preview width = " + parameters.getPreviewSize().width
                        + ", preview height = " + parameters.getPreviewSize().height
                        + ", camera width = " + WatermarkShow.getInstance().mViewportW
                        + ", camera height = " + WatermarkShow.getInstance().mViewportH
                        + ", screen w = " + WatermarkShow.getInstance().mScreenW
                        + ", screen h = " + WatermarkShow.getInstance().mScreenH);
                if (faceDetectorThread != null) {
                    faceDetectorThread.handler.removeMessages(0);
                    Message msg = faceDetectorThread.handler.obtainMessage(0);
                    msg.obj = data;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * -1 is OrientationEventListener.ORIENTATION_UNKNOWN and is ignored. compensation =
     * (orientation + display rotation) % 360, and widgets are updated only when it changes. Before
     * reaching them 180 becomes 0 and 90 becomes 270; for example orientation 90 with display
     * rotation 0 stores 90 but rotates widgets to 270.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        long startTime = System.currentTimeMillis();
        FileLogger.debug(TAG, "onOrientationChanged(), orientation = " + orientation);
        if (orientation != -1) {
            this.orientation = orientation;
            FileLogger.debug(TAG, "onOrientationChanged(), 1, mOrientation = " + this.orientation);
            int compensation = (this.orientation + Util.getDisplayRotation(activity)) % 360;
            FileLogger.debug(TAG, "onOrientationChanged(), orientationCompensation = " + compensation
                    + ", mOrientationCompensation = " + orientationCompensation);
            if (orientationCompensation != compensation) {
                orientationCompensation = compensation;
                if (compensation == 180) {
                    compensation = 0;
                } else if (compensation == 90) {
                    compensation = 270;
                }
                if (shutterButton != null) {
                    shutterButton.setOrientation(compensation, true);
                }
                if (focusRenderer != null) {
                    focusRenderer.setDegree(compensation);
                }
                updateDisplayOrientation();
                if (faceDetectorView != null) {
                    faceDetectorView.setOrientation(compensation);
                }
            }
            // Drops a pending orientation update, since this call already applied the newest one.
            if (mainHandler.hasMessages(MSG_UPDATE_ORIENTATION)) {
                mainHandler.removeMessages(MSG_UPDATE_ORIENTATION);
                clearOrientationMessages();
            }
            FileLogger.debug(TAG, "onOrientationChanged(), time cost = " + DateUtils.calcTimeCost(startTime));
        }
    }

    /**
     * Releases the provider client taken in acquireMediaProvider; the next first init or resume
     * takes a new one.
     */
    @Override
    public void onStop() {
        if (mediaProvider != null) {
            mediaProvider.release();
            mediaProvider = null;
        }
    }

    /**
     * Releases the camera before stopping the helper threads, so no callback feeds a thread that
     * has quit.
     */
    @Override
    public void onDestroy() {
        releaseCamera();
        previewCallbackBuffer = null;
        if (faceDetectorThread != null) {
            faceDetectorThread.quit();
        }
        if (jobThread != null) {
            jobThread.quit();
            jobThread = null;
        }
        if (viewManager != null) {
            viewManager.destroy();
            viewManager = null;
        }
        if (faceDetectorView != null) {
            faceDetectorView.release();
        }
        faceDetectorView = null;
        if (gestures != null) {
            gestures.clearTouchReceivers();
            gestures = null;
        }
        blocker = null;
    }

    /**
     * Writes a capture intent's result. With saveUri set it writes the JPEG bytes, or compresses
     * the bitmap at quality 90; write errors are ignored. Without saveUri it writes the bytes to
     * the private temp file and points saveUri at it, and any failure cancels and finishes the
     * activity. Nothing happens while paused.
     */
    private void writeCaptureOutput(byte[] data, Bitmap bitmap) {
        OutputStream stream = null;
        if (!paused) {
            if (saveUri != null) {
                try {
                    stream = contentResolver.openOutputStream(saveUri);
                    if (data != null) {
                        stream.write(data);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    }
                    stream.close();
                } catch (IOException e) {
                } finally {
                    Util.closeSilently(stream);
                }
            } else {
                try {
                    File path = activity.getFileStreamPath(CROP_TEMP_FILE);
                    path.delete();
                    FileOutputStream fileStream = activity.openFileOutput(CROP_TEMP_FILE, 0);
                    stream = fileStream;
                    fileStream.write(data);
                    fileStream.close();
                    saveUri = Uri.fromFile(path);
                } catch (FileNotFoundException e) {
                    activity.setResultEx(0);
                    Log.d("PhotoModule", "PhotoModule IBGCameraActivity finish RESULT_CANCELED 1");
                    activity.finish();
                } catch (IOException e) {
                    activity.setResultEx(0);
                    Log.d("PhotoModule", "PhotoModule IBGCameraActivity finish RESULT_CANCELED 2");
                    activity.finish();
                } finally {
                    Util.closeSilently(stream);
                }
            }
        }
    }

    /**
     * Cancels the capture intent: result code 0 (RESULT_CANCELED) with an empty intent, then
     * finish.
     */
    private void cancelCaptureResult() {
        activity.setResultEx(0, new Intent());
        Log.d("PhotoModule", "PhotoModule IBGCameraActivity finish RESULT_CANCELED 3");
        activity.finish();
    }

    /**
     * Ignored while paused, snapping or idle. A press counts only when canTakePicture agrees; then
     * for HDR the progress is shown. A release clears snapped so the next click is accepted.
     */
    @Override
    public void onShutterButtonFocus(boolean pressed) {
        if (!paused && cameraState != STATE_SNAPPING && cameraState != STATE_IDLE && (!pressed || canTakePicture())) {
            if (pressed) {
                if ("hdr".equals(sceneMode)) {
                    activity.showHdrProgress();
                    activity.setHdrProcessing(false);
                }
            } else {
                snapped = false;
            }
        }
    }

    @Override
    public void onShutterButtonLongPress() {
    }

    /**
     * Always true, so every capture result is also queued for storage.
     */
    private boolean shouldStoreResult() {
        return true;
    }

    /**
     * Cancels a burst that has not started yet and stops a running one.
     */
    @Override
    public void onShutterButtonRelease() {
        mainHandler.removeMessages(MSG_START_SNAPPING);
        unlockSnapping();
    }

    /**
     * Records the watermark type of the shot, falling back to the current sid, then checks state,
     * storage and snap status. Only then does it hand the shot to focusManager.doSnap; a click
     * during a pending snap only sets shutterPending.
     */
    @Override
    public void onShutterButtonClick(boolean fromTouch) {
        if (activity instanceof DemotionCameraActivity) {
            Log.i("DemotionCameraActivity", "shutter clicked");
            ((DemotionCameraActivity) activity).shutterPending = false;
        }
        TimeCostRecorder.getInstance().markStart("take_photo_time");
        TimeCostRecorder.getInstance().markStart("total_photo_time");
        TimeCostRecorder.getInstance().markStart("switch_view_time");
        long startTime = System.currentTimeMillis();
        String sid = WatermarkDataManager.getInstance().getCurrentSid();
        WaterMarkDomData domData = MemoryCacheManager.getInstance().getWatermarkCache().getDom(sid);
        if (domData != null) {
            WatermarkDataObserver.getInstance().lastShotWatermarkType = domData.mWatermarkType;
        }
        if (TextUtils.isEmpty(WatermarkDataObserver.getInstance().lastShotWatermarkType)) {
            WatermarkDataObserver.getInstance().lastShotWatermarkType = sid;
        }
        FileLogger.debug(TAG, "onShutterButtonClick(), [1], time cost = " + (System.currentTimeMillis() - startTime));
        long checkTime = System.currentTimeMillis();
        FileLogger.debug(TAG, "[onShutterButtonClick] in mCameraState = " + cameraState);
        FileLogger.debug(TAG, "[onShutterButtonClick] in mSnapped = " + snapped);
        FileLogger.debug(TAG, "[onShutterButtonClick] in mPaused = " + paused);
        // snapped blocks repeated clicks until onShutterButtonFocus(false) clears it.
        if (!snapped && !paused && cameraState != STATE_SWITCHING && cameraState != STATE_IDLE) {
            if (!StorageUtil.isSdcardCanTakePhoto(activity)) {
                FileLogger.error(TAG, "[onShutterButtonClick] Sdcard Status Not OK, do return");
            } else {
                FileLogger.debug(TAG,
                        "onShutterButtonClick(), [2], time cost = " + (System.currentTimeMillis() - checkTime));
                long focusCheckTime = System.currentTimeMillis();
                // Reads as (no pending snap and not snapping) or capture intent, so a capture
                // intent skips the pending-snap check.
                if (!focusManager.isSnapPending() && cameraState != STATE_SNAPPING || imageCaptureIntent) {
                    FileLogger.debug(TAG,
                            "onShutterButtonClick(), [3], time cost = " + (System.currentTimeMillis() - focusCheckTime));
                    long observerTime = System.currentTimeMillis();
                    WatermarkDataObserver.getInstance().onCameraChangeToPreview2();
                    WatermarkDataObserver.getInstance().onPreviewStart();
                    FileLogger.debug(TAG,
                            "onShutterButtonClick(), [4], time cost = " + (System.currentTimeMillis() - observerTime));
                    long snapTime = System.currentTimeMillis();
                    activity.getActivityHandler().sendEmptyMessage(80001);
                    shutterPending = false;
                    focusManager.doSnap(fromTouch);
                    FileLogger.debug(TAG,
                            "onShutterButtonClick(), [5], time cost = " + (System.currentTimeMillis() - snapTime));
                    FileLogger.debug(TAG, "onShutterButtonClick(), [1], totalTakePhotoTime = "
                            + (System.currentTimeMillis()
                            - TimeCostRecorder.getInstance().getMarkTime("total_photo_time").longValue()));
                } else {
                    shutterPending = true;
                    FileLogger.error(TAG, "[onShutterButtonClick] Snapshot in progress, do return");
                }
            }
        } else {
            FileLogger.error(TAG, "[onShutterButtonClick] parameter wrong, do return");
        }
    }

    @Override
    public void installIntentFilter() {
    }

    @Override
    public boolean updateStorageHintOnResume() {
        return initialized;
    }

    @Override
    public void updateCameraAppView() {
    }

    @Override
    public void onResumeBeforeSuper() {
        paused = false;
    }

    /**
     * Skipped entirely after a failed or disabled camera. The open thread restarts when none is
     * running and the camera is idle or closed. The first resume posts first-time init; later ones
     * call resumeInit directly.
     */
    @Override
    public void onResumeAfterSuper() {
        if (sensorEnabled) {
            registerSensor();
        }
        if (!cannotConnect && !cameraDisabled) {
            errorCount = 0;
            jpegCallbackTime = 0L;
            zoomValue = 0;
            if (cameraState == STATE_IDLE && cameraOpenThread == null
                    || cameraProxy == null && cameraOpenThread == null) {
                resetExposure();
                cameraOpenThread = new CameraOpenThread();
                cameraOpenThread.start();
            }
            if (!initialized) {
                mainHandler.sendEmptyMessage(MSG_FIRST_TIME_INIT);
            } else {
                resumeInit();
            }
            keepScreenOn();
        }
    }

    /**
     * Cancellation is only checked between the thread's steps, so join waits for the current step,
     * which may be opening the camera. The state is set to 1 afterwards even if the camera is
     * about to be released.
     */
    void waitCameraOpenThread() {
        try {
            if (cameraOpenThread != null) {
                cameraOpenThread.cancel();
                cameraOpenThread.join();
                cameraOpenThread = null;
                setCameraState(1);
            }
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void onPauseBeforeSuper() {
        paused = true;
    }

    /**
     * The open thread is joined first so it cannot open or start the camera after the release
     * below. Finishing the save threads waits until queued images are written, so a pause can
     * block on disk work. Pending messages and the pending camera id are dropped so nothing
     * replays after resume.
     */
    @Override
    public void onPauseAfterSuper() {
        waitCameraOpenThread();
        if (cameraProxy != null && activity.isCameraReleaseDeferred() && ActivityBase.hasPendingRelease()) {
            ActivityBase.clearPendingRelease();
            CameraDeviceManager.getInstance().scheduleRelease(CAMERA_RELEASE_DELAY_MS);
        }
        if (cameraProxy != null && cameraState != STATE_IDLE) {
            cameraProxy.cancelAutoFocus();
        }
        stopPreviewInternal();
        releaseCamera();
        onPreviewStopped();
        clearKeepScreenOn();
        if (initialized && imageSaveThread != null) {
            imageSaveThread.finish();
            imageSaveThread = null;
            uriSaveThread.finish();
            uriSaveThread = null;
        }
        jpegImageData = null;
        mainHandler.removeMessages(MSG_START_PREVIEW);
        mainHandler.removeMessages(MSG_FIRST_TIME_INIT);
        mainHandler.removeMessages(MSG_CHECK_DISPLAY_ROTATION);
        mainHandler.removeMessages(MSG_SWITCH_CAMERA);
        mainHandler.removeMessages(MSG_SWITCH_ANIMATION);
        mainHandler.removeMessages(MSG_CAMERA_OPEN_DONE);
        mainHandler.removeMessages(MSG_START_PREVIEW_DONE);
        mainHandler.removeMessages(MSG_OPEN_CAMERA_FAIL);
        mainHandler.removeMessages(MSG_CAMERA_DISABLED);
        pendingCameraId = -1;
        if (focusManager != null) {
            focusManager.removeMessages();
        }
        unregisterSensor();
    }

    /**
     * For capture intents the activity switches to capture mode and the output Uri is chosen up
     * front.
     */
    private void initBlockerAndIntent() {
        blocker = rootView.findViewById(R.id.blocker);
        if (imageCaptureIntent) {
            activity.onImageCaptureIntent();
            setupCaptureOutputUri();
        }
    }

    /**
     * An existing focus manager is kept and only has its messages cleared. Otherwise one is built,
     * mirrored for a front-facing camera. With camera info but a platform below API 9, none is
     * created.
     */
    @SuppressLint("InlinedApi")
    protected void initFocusManager() {
        boolean mirror = false;
        renderOverlay = (RenderOverlay) rootView.findViewById(R.id.render_overlay);
        if (focusManager != null) {
            focusManager.removeMessages();
        } else if (!CameraModeConfig.HAS_CAMERA_INFO) {
            String[] defaultFocusModes = activity.getResources()
                    .getStringArray(R.array.pref_camera_focusmode_default_array);
            focusManager = new FocusOverlayManager(preferences, defaultFocusModes, defaultParameters, this, false,
                    activity.getMainLooper(), activity.getAppContext());
        } else if (PlatformUtil.version() >= 9) {
            boolean frontMirror = CameraDeviceManager.getInstance().getCameraInfos()[cameraId].facing
                    == Camera.CameraInfo.CAMERA_FACING_FRONT ? true : mirror;
            String[] defaultFocusModes = activity.getResources()
                    .getStringArray(R.array.pref_camera_focusmode_default_array);
            focusManager = new FocusOverlayManager(preferences, defaultFocusModes, defaultParameters, this,
                    frontMirror, activity.getMainLooper(), activity.getAppContext());
        }
    }

    /**
     * Safe to call without a view manager; the bottom bar is set up after the capture mode is
     * known.
     */
    private void setupViewManager() {
        if (viewManager != null) {
            viewManager.initViews();
            viewManager.setImageCaptureMode(imageCaptureIntent);
            viewManager.initBottomBar();
        }
    }

    /**
     * Rebuilds the fixed photo_module layout rather than getLayoutId(), then reattaches everything
     * that pointed at the old views before restoring full-screen state.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.v(TAG, "onConfigurationChanged");
        updateDisplayOrientation();
        ((ViewGroup) rootView).removeAllViews();
        activity.getLayoutInflater().inflate(R.layout.photo_module, (ViewGroup) rootView);
        initBlockerAndIntent();
        initFocusManager();
        initPreviewLayout();
        shutterButton = activity.getShutterButton();
        shutterButton.setOnShutterButtonListener(this);
        updateZoom();
        attachRenderers();
        onFullScreenChanged(activity.isFullScreen());
    }

    /**
     * Both known requests forward the returned extras and finish. A crop always finishes and
     * deletes the temp file; an external capture finishes only when resultCode is not 0
     * (RESULT_CANCELED).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CROP: {
                Intent intent = new Intent();
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        intent.putExtras(extras);
                    }
                }
                activity.setResultEx(resultCode, intent);
                Log.d("PhotoModule", "PhotoModule onActivityResult IBGCameraActivity finish setResultEx 1");
                activity.finish();
                activity.getFileStreamPath(CROP_TEMP_FILE).delete();
                break;
            }
            case REQUEST_EXTERNAL_CAPTURE:
                if (resultCode != 0) {
                    if (fromWXReq) {
                    }
                    Intent intent = new Intent();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            intent.putExtras(extras);
                        }
                    }
                    activity.setResultEx(resultCode, intent);
                    Log.d("PhotoModule", "PhotoModule onActivityResult IBGCameraActivity finish setResultEx 2");
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    // Needs an idle preview and more than 10 MB of free space.
    private boolean canTakePicture() {
        // The comparison is strict, so exactly 10485760 free bytes is not enough.
        return isPreviewActive() && activity.getAvailableSpace() > 10485760L;
    }

    /**
     * Marks preview ready again and reapplies preferences, so areas and locks are refreshed after
     * a focus pass.
     */
    private void resetToIdle() {
        setCameraState(1);
        applyCameraParameters(UPDATE_PARAM_PREFERENCE);
    }

    /**
     * The start time lets AutoFocusCallbackImpl decide whether to delay the result.
     */
    @Override
    public void autoFocus() {
        autoFocusStartTime = System.currentTimeMillis();
        cameraProxy.autoFocus(autoFocusCallback);
        setCameraState(STATE_FOCUSING);
    }

    /**
     * Does nothing without a camera; otherwise it cancels and returns to state 1 with preferences
     * reapplied.
     */
    @Override
    public void cancelAutoFocus() {
        if (cameraProxy != null) {
            cameraProxy.cancelAutoFocus();
            resetFocusState();
        }
    }

    @Override
    public void resetFocusState() {
        resetToIdle();
    }

    /**
     * A delay of -1 or less focuses the center at once. Otherwise the request is debounced: each
     * call replaces the pending MSG_AUTO_FOCUS_CENTER, so only the last one fires.
     */
    @Override
    public void scheduleAutoFocus(int delay) {
        if (delay <= -1) {
            autoFocusAtCenter();
        } else {
            mainHandler.removeMessages(MSG_AUTO_FOCUS_CENTER);
            mainHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS_CENTER, delay);
        }
    }

    // Preview area is touched. Handle touch focus.
    @Override
    public void onSingleTapUp(View view, int x, int y) {
        // The tap area is computed once per layout: the frame's hit rect, with the bottom at
        // screen height minus the bottom bar, the top lowered by the top space and the right
        // trimmed by the zoom renderer. For example a 1920 px screen with a 300 px bar gives a
        // bottom of 1620.
        viewManager.closePopup(null, false);
        if (needsRectUpdate) {
            needsRectUpdate = false;
            previewFrameLayout.getHitRect(previewRect);
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            previewRect.bottom = h - activity.findViewById(R.id.camera_bottom_bar).getHeight();
            previewRect.top += WatermarkShow.getInstance().mTopSpaceHeight;
            if (zoomRenderer != null) {
                previewRect.right -= zoomRenderer.getZoomRenderWidth();
            }
        }
        // Focus runs only with an open, initialized camera in a ready state and a tap inside the
        // area; any other tap just hides popups.
        if (!paused && cameraProxy != null && initialized && cameraState != STATE_SNAPPING
                && cameraState != STATE_SWITCHING && cameraState != STATE_IDLE && previewRect.contains(x, y)) {
            if (skipNextTap) {
                skipNextTap = false;
            } else {
                if (activity != null) {
                    if (activity.getTipView().getVisibility() != View.GONE) {
                        activity.getTipView().setVisibility(View.GONE);
                    }
                    activity.hideSettingPanels();
                    activity.hidePopups();
                    activity.onPreviewTouched();
                }
                // Hints, settings panels and popups are cleared before focusing so the focus ring
                // is not hidden behind them.
                focusManager.onSingleTapUp(x, y, focusOffsetX, focusOffsetY);
                focusManager.setTouchFocusVisible(true);
            }
        } else if (activity != null) {
            activity.hidePopups();
        }
    }

    /**
     * Lets a caller cancel the focus effect of the next preview tap.
     */
    public void skipNextTapOnce() {
        skipNextTap = true;
    }

    /**
     * Priority: a pending back message, then cancelling a capture intent, then closing popups
     * while preview is ready; in all other cases true is returned.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (pendingBack) {
            sendBackMessage(0);
        } else if (imageCaptureIntent) {
            cancelCaptureResult();
        } else if (isPreviewActive()) {
            handled = viewManager.closePopup(null, true);
        }
        return handled;
    }

    /**
     * Only the first key-down counts, since the repeat count must be 0. The center key acts like a
     * half press with the button shown pressed, the volume and camera keys shoot when the activity
     * allows it, and the focus key only starts focus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (initialized && event.getRepeatCount() == 0) {
                    onShutterButtonFocus(true);
                    if (shutterButton.isInTouchMode()) {
                        shutterButton.requestFocusFromTouch();
                    } else {
                        shutterButton.requestFocus();
                    }
                    shutterButton.setPressed(true);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                if (initialized && event.getRepeatCount() == 0 && activity.canTakePicture()) {
                    onShutterButtonClick(false);
                }
                break;
            case KeyEvent.KEYCODE_FOCUS:
                if (initialized && event.getRepeatCount() == 0) {
                    onShutterButtonFocus(true);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Releasing the focus key ends the half press; the key counts as handled even before
     * initialization.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                if (initialized) {
                    onShutterButtonFocus(false);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Every callback is detached before the camera is handed back, so nothing calls this module
     * after release. Does nothing when no camera is open.
     */
    @TargetApi(14)
    void releaseCamera() {
        if (cameraProxy != null) {
            if (CameraFeatureManager.getInstance().needsCancelFocusOnRelease()) {
                cameraProxy.cancelAutoFocus();
            }
            cameraProxy.setPreviewCallback((Camera.PreviewCallback) null);
            cameraProxy.setZoomChangeListener((Camera.OnZoomChangeListener) null);
            if (CameraModeConfig.HAS_FACE_DETECTION) {
                cameraProxy.setFaceDetectionListener((Camera.FaceDetectionListener) null);
            }
            cameraProxy.setErrorCallback((Camera.ErrorCallback) null);
            cameraProxy.setPreviewCallbackWithBuffer((Camera.PreviewCallback) null);
            CameraDeviceManager.getInstance().releaseCamera();
            cameraProxy = null;
            setCameraState(STATE_IDLE);
            if (focusManager != null) {
                focusManager.onCameraReleased();
            }
        }
    }

    /**
     * A device-specific fixed orientation, taken modulo 360, overrides the computed one; a value
     * of 450 would give 90. The focus manager and layout are told so touch mapping matches the new
     * preview.
     */
    private void updateDisplayOrientation() {
        displayRotation = Util.getDisplayRotation(activity);
        int fixedDegree = Util.getFixedDisplayOrientation(cameraId);
        if (fixedDegree != 0) {
            displayOrientation = fixedDegree % 360;
        } else {
            displayOrientation = Util.getDisplayOrientation(displayRotation, cameraId);
        }
        cameraDisplayOrientation = Util.getDisplayOrientation(0, cameraId);
        FileLogger.debug(TAG, "setDisplayOrientation(), mDisplayOrientation = " + displayOrientation
                + ", mCameraDisplayOrientation = " + cameraDisplayOrientation);
        if (focusManager != null) {
            focusManager.setDisplayOrientation(displayOrientation);
        }
        if (activity.getCameraAppView() != null) {
            activity.getCameraAppView().requestLayoutContentPane();
        }
    }

    /**
     * The touch focus is reset unless a picture was already taken with the surface ready. State 1
     * is set after preview starts.
     */
    private void startPreviewFlow() {
        if (!surfaceReady || !pictureTaken) {
            focusManager.resetTouchFocus();
        }
        startPreviewInternal();
        setCameraState(1);
    }

    /**
     * A running preview is stopped first. The frame buffer holds bits-per-pixel × width × height /
     * 8 bytes; NV21 (12 bits) at 640x480 needs 307200 × 12 / 8 = 460800 bytes. It must be added
     * before preview starts so the first frame has somewhere to go.
     */
    private void startPreviewInternal() {
        if (cameraProxy != null) {
            cameraProxy.setErrorCallback(errorCallback);
            if (cameraState != STATE_IDLE) {
                stopPreviewInternal();
            }
            updateDisplayOrientation();
            // During a pending shutter the focus state is kept so the waiting snap can use it.
            if (!shutterPending) {
                if ("continuous-picture".equals(focusManager.getFocusMode())) {
                    cameraProxy.cancelAutoFocus();
                }
                focusManager.resetAutoFocus(false);
            }
            applyCameraParameters(-1);
            Camera.Parameters cameraParameters = cameraProxy.getCamera().getParameters();
            int frameSize = cameraParameters.getPreviewSize().width * cameraParameters.getPreviewSize().height;
            previewCallbackBuffer =
                    new byte[ImageFormat.getBitsPerPixel(cameraParameters.getPreviewFormat()) * frameSize / 8];
            cameraProxy.addCallbackBuffer(previewCallbackBuffer);
            cameraProxy.setPreviewCallbackWithBuffer((Camera.PreviewCallback) this);
            onPreviewStarted();
            Log.v(TAG, "startPreview");
            try {
                if (CameraFeatureManager.getInstance().useDeferredPreview()) {
                    cameraProxy.startPreviewDeferred(this);
                } else {
                    cameraProxy.startPreview(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
            }
            focusManager.onPreviewStarted();
            if (surfaceReady && pictureTaken) {
                sendFocusDelayed(false);
            }
        }
    }

    /**
     * The camera is stopped only if preview may be running, but the state always becomes idle and
     * the focus manager is always told.
     */
    private void stopPreviewInternal() {
        if (cameraProxy != null && cameraState != STATE_IDLE) {
            Log.v(TAG, "stopPreview");
            cameraProxy.stopPreview();
            focusAreaShown = false;
        }
        setCameraState(STATE_IDLE);
        if (focusManager != null) {
            focusManager.onPreviewStopped();
        }
    }

    /**
     * Picks the highest supported frame rate, for example 30 from [15, 24, 30], and turns off the
     * recording hint and video stabilization for stills.
     */
    private void setPreviewFrameRate() {
        List<Integer> fpsList = parameters.getSupportedPreviewFrameRates();
        if (fpsList != null) {
            Integer maxFps = Collections.max(fpsList);
            parameters.setPreviewFrameRate(maxFps);
        }
        parameters.set("recording-hint", "false");
        if ("true".equals(parameters.get("video-stabilization-supported"))) {
            parameters.set("video-stabilization", "false");
        }
    }

    /**
     * The zoom value is written only when the camera supports zoom.
     */
    private void applyZoomValue() {
        if (parameters.isZoomSupported()) {
            parameters.setZoom(zoomValue);
        }
    }

    /**
     * The focus manager decides the AE and AWB lock; it is applied only when supported.
     */
    @TargetApi(16)
    private void applyAutoExposureLock() {
        if (autoExposureLockSupported) {
            parameters.setAutoExposureLock(focusManager.getAeAwbLock());
        }
    }

    @TargetApi(16)
    private void applyAutoWhiteBalanceLock() {
        if (autoWhiteBalanceLockSupported) {
            parameters.setAutoWhiteBalanceLock(focusManager.getAeAwbLock());
        }
    }

    /**
     * Focus and metering areas come from the focus manager and are applied only when supported.
     */
    @TargetApi(14)
    void applyFocusAreas() {
        if (focusAreasSupported) {
            parameters.setFocusAreas(focusManager.getFocusAreas());
        }
    }

    @TargetApi(14)
    private void applyMeteringAreas() {
        if (meteringAreasSupported) {
            parameters.setMeteringAreas(focusManager.getMeteringAreas());
        }
    }

    // Returns a size with the same aspect ratio as oldSize, if that ratio is 4:3.
    private Camera.Size findOptimalPictureSize(Camera.Size oldSize, List<Camera.Size> sizes) {
        // Returns the first size whose ratio equals oldSize's, but only when oldSize is 4:3;
        // otherwise null. For example 4000x3000 matches a 1440x1080 preview, since both give
        // 1.3333.
        for (Camera.Size size : sizes) {
            double sizeRatio = (double) size.width / size.height;
            double oldSizeRatio = (double) oldSize.width / oldSize.height;
            double delta1 = Math.abs(sizeRatio - oldSizeRatio);
            double delta2 = Math.abs(oldSizeRatio - 1.3333333333333333);
            if (delta1 < 1e-09 && delta2 < 1e-08) {
                return size;
            }
        }
        return null;
    }

    private boolean sameWidth(Camera.Size size, Camera.Size optimalSize) {
        return size.width == optimalSize.width;
    }

    /**
     * Rebuilds the settings from preferences in order: locks and areas, picture size, a matching
     * preview size, on-screen preview size, scene mode, JPEG quality, exposure, then flash, white
     * balance and focus mode. Size and scene mode changes are pushed and read back at once because
     * the driver may change other values.
     */
    @SuppressLint("InlinedApi")
    private void updateCameraParametersPreference() {
        applyAutoExposureLock();
        applyAutoWhiteBalanceLock();
        applyFocusAreas();
        applyMeteringAreas();
        // Supported sizes are published for the settings screens; when the preview list is
        // missing, the current preview size stands in as a single entry.
        CameraAppHolder.setSupportedPictureSizes(parameters.getSupportedPictureSizes());
        CameraAppHolder.setSupportedPreviewSizes(parameters.getSupportedPreviewSizes());
        if (parameters.getSupportedPreviewSizes() == null && parameters.getPreviewSize() != null) {
            List<Camera.Size> previewList = new ArrayList<>();
            previewList.add(parameters.getPreviewSize());
            CameraAppHolder.setSupportedPreviewSizes(previewList);
        }
        FileLogger.debug(TAG, "updateCameraParametersPreference() mCameraId=" + cameraId);
        FileLogger.debug(TAG, "updateCameraParametersPreference() getBackCameraId="
                + CameraDeviceManager.getInstance().getBackCameraId());
        // Back camera: the holder prepares picture sizes for the screen and the requested ratio,
        // and the stored index picks one. An index outside the list leaves the size unchanged.
        if (cameraId == CameraDeviceManager.getInstance().getBackCameraId()) {
            CameraAppHolder.getInstance().initPictureSizes(AppUtil.getScreenWidth(activity),
                    AppUtil.getScreenHeight(activity), pictureRatio);
            int index = (Integer) CameraAppHolder.getInstance().get(CameraAppHolder.KEY_PICTURE_SIZE_INDEX);
            FileLogger.debug(TAG, "updateCameraParametersPreference() 1 index=" + index
                    + ";Setting.mPictureSize.size()=" + CameraAppHolder.pictureSizes.size());
            if (CameraAppHolder.pictureSizes.size() > 0 && index < CameraAppHolder.pictureSizes.size()) {
                parameters.setPictureSize(CameraAppHolder.pictureSizes.get(index).width,
                        CameraAppHolder.pictureSizes.get(index).height);
            }
            FileLogger.debug(TAG, "updateCameraParametersPreference() 1 mParameter.getPictureSize="
                    + parameters.getPictureSize());
        } else {
            List<Camera.Size> sizeSet = parameters.getSupportedPictureSizes();
            List<Camera.Size> sizePreview = parameters.getSupportedPreviewSizes();
            // Largest picture size first.
            if (sizeSet != null) Collections.sort(sizeSet, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size first, Camera.Size second) {
                    // Areas are compared as long so a product such as 50000 × 50000 cannot
                    // overflow int.
                    return (long) first.height * first.width < (long) second.height * second.width ? 1
                            : (long) first.height * first.width == (long) second.height * second.width ? 0 : -1;
                }
            });
            if (sizeSet != null) {
                int count = sizeSet.size();
                Camera.Size chosenSize = null;
                for (int i = 0; i < count; i++) {
                    Camera.Size matchedSize = findOptimalPictureSize(sizeSet.get(i), sizePreview);
                    if (matchedSize != null
                            && (sizeSet.size() <= 1 || sizeSet.get(i).height / sizeSet.get(i).width != 1)) {
                        // When same width is required the loop does not stop, so later matches
                        // overwrite earlier ones and the smallest qualifying size in largest-first
                        // order is kept.
                        if (!CameraFeatureManager.getInstance().needsSameWidthPictureSize()) {
                            chosenSize = sizeSet.get(i);
                            break;
                        }
                        chosenSize = sameWidth(sizeSet.get(i), matchedSize) ? sizeSet.get(i) : chosenSize;
                    }
                }
                if (chosenSize != null) {
                    parameters.setPictureSize(chosenSize.width, chosenSize.height);
                }
            }
        }
        // The picture size UI is refreshed 300 ms later on the main thread, since this may run on
        // CameraOpenThread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewManager != null) {
                    viewManager.updatePictureSizeUi();
                }
            }
        }, 300L);
        // The preview size is matched to the picture aspect; when no match exists, the current
        // preview size is kept.
        Camera.Size pictureSize = parameters.getPictureSize();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        Camera.Size optimalSize = Util.getOptimalPreviewSize(activity, supportedPreviewSizes,
                (double) pictureSize.width / pictureSize.height);
        if (optimalSize == null) {
            Log.d("PhotoModule",
                    "PhotoModule updateCameraParametersPreference optimalSize is null with method Util.getOptimalPreviewSize()");
            optimalSize = parameters.getPreviewSize();
        }
        Log.d("PhotoModule", "PhotoModule updateCameraParametersPreference optimalSize.w=" + optimalSize.width);
        Log.d("PhotoModule", "PhotoModule updateCameraParametersPreference optimalSize.h=" + optimalSize.height);
        // For the front camera a configured "W*H" string such as "1280*720" overrides width and
        // height; a string that does not split into two parts is ignored.
        if (cameraId == CameraDeviceManager.getInstance().getFrontCameraId()) {
            String screenResolution = CameraFeatureManager.getInstance().getFrontPreviewSize();
            if (screenResolution != null && screenResolution.length() > 0) {
                String[] end = screenResolution.split("\\*");
                if (end != null && end.length == 2) {
                    optimalSize.width = Integer.valueOf(end[0]);
                    optimalSize.height = Integer.valueOf(end[1]);
                }
            }
        }
        // Written only when the size differs. The parameters are read back, and the old copy is
        // kept if the read returns null.
        if (!parameters.getPreviewSize().equals(optimalSize)) {
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            Camera.Parameters old = parameters;
            cameraProxy.setParameters(parameters);
            parameters = cameraProxy.getParameters();
            if (parameters == null) {
                parameters = old;
            }
        }
        FileLogger.info(TAG, "updateCameraParametersPreference(), preview w = " + optimalSize.width
                + ", h = " + optimalSize.height);
        Camera.Size previewSize = parameters.getPreviewSize();
        // Preview is first fitted to the full screen height, then shrunk to the width if it
        // overflows. On a 1080x1920 screen a 1280x960 preview gives 1920×960/1280 = 1440 width,
        // too wide, so the result is 1080 × (1080×1280/960) = 1080x1440.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        focusOffsetX = 0;
        focusOffsetY = 0;
        if (firstRun || CameraModeConfig.USE_SCREEN_NAIL) {
            GLSLRender.nativeScreenAspectRatio(0.0);
        }
        previewFrameLayout.setFullScreenType(0);
        updatePreviewAspect();
        previewHeight = screenHeight;
        previewWidth = screenHeight * previewSize.height / previewSize.width;
        if (screenWidth < previewWidth) {
            previewWidth = screenWidth;
            previewHeight = screenWidth * previewSize.width / previewSize.height;
        }
        focusManager.setPreviewSize(previewWidth, previewHeight, previewSize.width, previewSize.height);
        // An HDR preference of "on" selects scene mode "hdr"; otherwise the stored scene mode is
        // used.
        String hdr = preferences.getString("pref_camera_hdr_key",
                activity.getString(R.string.pref_camera_hdr_default));
        if (activity.getString(R.string.setting_on_value).equals(hdr)) {
            sceneMode = "hdr";
        } else {
            sceneMode = preferences.getString("pref_camera_scenemode_key",
                    activity.getString(R.string.pref_camera_scenemode_default));
        }
        // A supported scene mode is applied only if different; an unsupported one is replaced by
        // the camera's own mode, defaulting to "auto" on API 8 and later.
        if (Util.isSupported(sceneMode, parameters.getSupportedSceneModes())) {
            if (!parameters.getSceneMode().equals(sceneMode)) {
                parameters.setSceneMode(sceneMode);
                // Setting scene mode changes flash, white balance and focus mode; read them back.
                Camera.Parameters old = parameters;
                cameraProxy.setParameters(parameters);
                parameters = cameraProxy.getParameters();
                if (parameters == null) {
                    parameters = old;
                }
            }
        } else {
            sceneMode = parameters.getSceneMode();
            if (sceneMode == null && PlatformUtil.version() >= 8) {
                sceneMode = "auto";
            }
        }
        // The platform's high-quality JPEG level is used when positive; errors leave the default
        // quality.
        if (CameraModeConfig.HAS_CAMERA_INFO) {
            try {
                if (PlatformUtil.version() >= 8) {
                    int quality = CameraProfile.getJpegEncodingQualityParameter(cameraId, CameraProfile.QUALITY_HIGH);
                    if (quality > 0) {
                        parameters.setJpegQuality(quality);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Exposure outside the camera's range is ignored and logged; with a range of -2 to 2, a
        // stored 3 leaves the current value.
        int exposure = CameraSettings.readExposure(preferences);
        int max = parameters.getMaxExposureCompensation();
        if (exposure >= parameters.getMinExposureCompensation() && exposure <= max) {
            parameters.setExposureCompensation(exposure);
        } else {
            Log.w(TAG, "invalid exposure range: " + exposure);
        }
        // Flash and white balance follow preferences only in "auto" scene mode, and only when the
        // camera lists them.
        if ("auto".equals(sceneMode)) {
            String flashMode = preferences.getString("pref_camera_flashmode_key",
                    activity.getString(R.string.pref_camera_flashmode_default));
            if (Util.isSupported(flashMode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(flashMode);
            } else if (parameters.getFlashMode() == null) {
                activity.getString(R.string.pref_camera_flashmode_no_flash);
            }
            String whiteBalance = preferences.getString("pref_camera_whitebalance_key",
                    activity.getString(R.string.pref_camera_whitebalance_default));
            if (Util.isSupported(whiteBalance, parameters.getSupportedWhiteBalance())) {
                parameters.setWhiteBalance(whiteBalance);
            } else if (parameters.getWhiteBalance() == null && PlatformUtil.version() >= 8) {
            }
            // After the first picture with the surface ready, focus mode is forced to "auto";
            // before that the focus manager's mode is used.
            if (surfaceReady && pictureTaken) {
                focusManager.overrideFocusMode((String) null);
                if (PlatformUtil.version() >= 8) {
                    parameters.setFocusMode("auto");
                }
            } else {
                focusManager.overrideFocusMode((String) null);
                parameters.setFocusMode(focusManager.getFocusMode());
            }
        } else if (surfaceReady && pictureTaken) {
            focusManager.overrideFocusMode((String) null);
            if (PlatformUtil.version() >= 8) {
                parameters.setFocusMode("auto");
            }
        } else {
            focusManager.overrideFocusMode(parameters.getFocusMode());
        }
        // The focus-move callback is set only before the first picture, and only when HDR support
        // and the platform callback are both present.
        if ((!surfaceReady || !pictureTaken) && hdrSupported && CameraModeConfig.HAS_AUTO_FOCUS_MOVE_CALLBACK) {
            setAutoFocusMoveCallback();
        }
    }

    /**
     * The callback is attached only in "continuous-picture" mode and detached otherwise.
     */
    @TargetApi(16)
    private void setAutoFocusMoveCallback() {
        if (cameraProxy != null && parameters != null) {
            if (parameters.getFocusMode().equals("continuous-picture")) {
                cameraProxy.setAutoFocusMoveCallback((AutoFocusMoveCallbackImpl) autoFocusMoveCallback);
            } else {
                cameraProxy.setAutoFocusMoveCallback((Camera.AutoFocusMoveCallback) null);
            }
        }
    }

    /**
     * Runs on the main thread through MSG_PARAMETERS_APPLIED, and only when the zoom flag was part
     * of the update.
     */
    private void updateZoomUi(int flags) {
        if ((flags & UPDATE_PARAM_ZOOM) != 0 && zoomRenderer != null && parameters != null) {
            zoomRenderer.setZoom(parameters.getZoom());
        }
    }

    /**
     * Carries the applied flags to the main thread so updateZoomUi can check them there.
     */
    private void sendOrientationMessage(int flags) {
        Message msg = new Message();
        msg.what = MSG_PARAMETERS_APPLIED;
        msg.arg1 = flags;
        mainHandler.sendMessage(msg);
    }

    /**
     * May run on CameraOpenThread or the main thread. Parameters are fetched lazily, and nothing
     * happens with neither parameters nor a camera. The content pane grows when viewportW /
     * previewWidth × previewHeight exceeds the screen height minus the top space; for example 1080
     * / 1080 × 1440 = 1440.
     */
    protected void applyCameraParameters(int flags) {
        if (parameters == null) {
            if (cameraProxy == null) {
                return;
            }
            parameters = cameraProxy.getParameters();
        }
        if (parameters != null) {
            if ((flags & UPDATE_PARAM_INITIALIZE) != 0) {
                setPreviewFrameRate();
            }
            if ((flags & UPDATE_PARAM_ZOOM) != 0) {
                applyZoomValue();
            }
            if ((flags & UPDATE_PARAM_PREFERENCE) != 0) {
                updateCameraParametersPreference();
            }
            ViewGroup contentPanel = (ViewGroup) rootView.findViewById(R.id.camera_app_root);
            int viewportWidth = WatermarkShow.getInstance().mViewportW;
            float height = previewHeight;
            int contentPaneH = (int) ((float) viewportWidth / previewWidth * height);
            if (contentPaneH > screenHeight - WatermarkShow.getInstance().mTopSpaceHeight) {
                ((FrameLayout.LayoutParams) contentPanel.getLayoutParams()).height = contentPaneH;
                Log.e(TAG, "update CameraAppRoot size........");
            }
            if (cameraProxy != null) {
                cameraProxy.setParameters(parameters);
            }
            sendOrientationMessage(flags);
        }
    }

    // Applies now if the preview is idle, otherwise retries later.
    private void applyCameraFeatures(int flags) {
        // Flags accumulate, so a zoom change (2) and a preference change (4) made during focusing
        // are applied together as 6. Without a camera they are dropped; while busy,
        // MSG_SET_PARAMETERS_WHEN_IDLE retries after 500 ms with 0 to flush what is stored.
        pendingCameraFeatures |= flags;
        if (cameraProxy == null) {
            pendingCameraFeatures = 0;
        } else if (isPreviewActive()) {
            applyCameraParameters(pendingCameraFeatures);
            pendingCameraFeatures = 0;
        } else if (!mainHandler.hasMessages(MSG_SET_PARAMETERS_WHEN_IDLE)) {
            mainHandler.sendEmptyMessageDelayed(MSG_SET_PARAMETERS_WHEN_IDLE, 500L);
        }
    }

    /**
     * True in state 1, or when the focus manager reports focus completed and no switch is in
     * progress.
     */
    private boolean isPreviewActive() {
        return cameraState == 1 || focusManager != null && focusManager.isFocusCompleted()
                && cameraState != STATE_SWITCHING;
    }

    /**
     * Besides testing the action, this reads the requested picture size and ratio; the ratio is
     * set only when both are non-zero, for example 1080x1920 gives 0.5625. It also caches the
     * fromWXReq and transaction extras.
     */
    private boolean checkImageCaptureIntent() {
        String action = activity.getIntent().getAction();
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            pictureHeight = extras.getInt("PicHeight", 0);
            pictureWidth = extras.getInt("PicWidth", 0);
        }
        Log.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicHeight=" + pictureHeight);
        Log.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicWidth=" + pictureWidth);
        if (pictureHeight != 0 && pictureWidth != 0) {
            pictureRatio = (float) pictureWidth / pictureHeight;
        }
        Log.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicRatio=" + pictureRatio);
        if (extras != null) {
            fromWXReq = extras.getBoolean("fromWXReq");
            transaction = extras.getString("transaction");
        }
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action);
    }

    /**
     * Reads the extras at call time, unlike the fromWXReq field cached during init.
     */
    public boolean isFromWXRequest() {
        return Boolean.valueOf(activity.getIntent().getExtras().getBoolean("fromWXReq"));
    }

    public String getTransaction() {
        return activity.getIntent().getExtras().getString("transaction");
    }

    /**
     * Ignored while paused; otherwise preference changes are applied now or once preview is ready.
     */
    @Override
    public void onPreferenceChanged() {
        if (!paused) {
            RecordLocationPreference.applyRecordLocation(preferences, contentResolver);
            applyCameraFeatures(UPDATE_PARAM_PREFERENCE);
            updatePreviewAspect();
        }
    }

    /**
     * Ignored while paused or while a switch is pending. With a screen nail the switch waits for
     * the texture copy, which arrives through onPreviewTextureCopied as MSG_SWITCH_CAMERA;
     * otherwise it happens at once.
     */
    @Override
    public void onCameraPicked(int cameraId) {
        if (!paused && pendingCameraId == -1) {
            errorCount = 0;
            pendingCameraId = cameraId;
            if (CameraModeConfig.USE_SCREEN_NAIL) {
                Log.v(TAG, "Start to copy texture. cameraId=" + cameraId);
                ((CameraScreenNail) activity.screenNail).copyTexture();
                setCameraState(STATE_SWITCHING);
            } else {
                switchCamera();
            }
        }
    }

    /**
     * Opens the new camera on the calling thread. Order: adopt the pending id, drop a pending
     * center focus, release the old camera, move preferences to the new id, open it and read
     * capabilities, set mirroring, start preview, then rebind flash and zoom. With no pending id
     * the current camera is reopened.
     */
    @SuppressLint("InlinedApi")
    private void switchCamera() {
        if (!paused) {
            Log.v(TAG, "Start to switch camera. id=" + pendingCameraId);
            PhotoBitmapUtil.log("PhotoModule Start to switch camera. id=" + pendingCameraId);
            if (pendingCameraId != -1) {
                cameraId = pendingCameraId;
                pendingCameraId = -1;
            }
            rotateCamera(isFrontCamera() ? GlobalConfig.getFrontCameraRotate() : GlobalConfig.getBackCameraRotate());
            mainHandler.removeMessages(MSG_AUTO_FOCUS_CENTER);
            releaseCamera();
            if (focusManager != null) {
                focusManager.removeMessages();
            }
            preferences.setLocalId(activity, cameraId);
            CameraSettings.upgradeLocalPreferences(preferences.getLocal());
            CameraSettings.writePreferredCameraId(preferences.getGlobal(), cameraId);
            // A failed open posts MSG_CAMERA_ERROR and returns with the old camera already
            // released.
            try {
                cameraProxy = Util.openCamera(activity, cameraId);
                parameters = cameraProxy.getParameters();
            } catch (CameraHardwareException e) {
                mainHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
                return;
            } catch (Exception e) {
                mainHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
                return;
            }
            readCameraParameters();
            if (!CameraModeConfig.HAS_CAMERA_INFO) {
                focusManager.setMirror(false);
            } else {
                Camera.CameraInfo info = CameraDeviceManager.getInstance().getCameraInfos()[cameraId];
                if (PlatformUtil.version() >= 9) {
                    boolean mirror = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    focusManager.setMirror(mirror);
                }
            }
            focusManager.setParameters(defaultParameters);
            startPreviewFlow();
            // The flash selector is skipped only for a special camera whose flash is disabled.
            if (!CameraDeviceManager.isSpecialCamera(cameraId) || !CameraFeatureManager.getInstance().isFlashDisabled()) {
                bindFlashModePref();
            }
            updateZoom();
            if (CameraModeConfig.USE_SCREEN_NAIL) {
                mainHandler.sendEmptyMessageDelayed(MSG_SWITCH_ANIMATION, 500L);
            }
        }
    }

    /**
     * The screen nail has captured the old preview, so the switch can now run on the main thread.
     */
    @Override
    public void onPreviewTextureCopied() {
        mainHandler.sendEmptyMessage(MSG_SWITCH_CAMERA);
    }

    @Override
    public void onCaptureTextureCopied() {
    }

    /**
     * Each interaction restarts the two-minute keep-screen-on timer unless the activity is
     * closing.
     */
    @Override
    public void onUserInteraction() {
        if (!activity.isFinishing()) {
            keepScreenOn();
        }
    }

    private void clearKeepScreenOn() {
        mainHandler.removeMessages(MSG_CLEAR_SCREEN_DELAY);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The old timeout is removed before the flag is set, so the screen stays on for two minutes
     * after the latest call.
     */
    private void keepScreenOn() {
        mainHandler.removeMessages(MSG_CLEAR_SCREEN_DELAY);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainHandler.sendEmptyMessageDelayed(MSG_CLEAR_SCREEN_DELAY, SCREEN_ON_TIMEOUT_MS);
    }

    @Override
    public void onRestorePreferences() {
    }

    /**
     * The toast is built once and reused; nothing shows while paused.
     */
    @Override
    public void onOverriddenPreferenceClicked() {
        if (!paused) {
            if (toast == null) {
                String str = activity.getResources().getString(R.string.not_selectable_in_scene_mode);
                toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    private void clearOrientationMessages() {
    }

    /**
     * Capability flags are taken from the freshly opened camera; focus areas can be forced on.
     * hdrSupported also disables the motion sensor and decides focus-area display and the
     * focus-move callback.
     */
    private void readCameraParameters() {
        defaultParameters = cameraProxy.getParameters();
        focusAreasSupported = Util.isFocusAreaSupported(defaultParameters)
                || CameraFeatureManager.getInstance().forceFocusAreas();
        meteringAreasSupported = Util.isMeteringAreaSupported(defaultParameters);
        autoExposureLockSupported = Util.isAutoExposureLockSupported(defaultParameters);
        autoWhiteBalanceLockSupported = Util.isAutoWhiteBalanceLockSupported(defaultParameters);
        hdrSupported = Util.isHdrSupported(defaultParameters);
    }

    /**
     * Returns the preview's top margin. With a screen nail the margin is set on the nail and 0 is
     * returned; otherwise the preview is centered, so a 1440 px preview on a 1920 px screen gives
     * 240. The tap area is marked for recomputation.
     */
    @Override
    public int onSizeChanged(int width, int height) {
        int screenH = AppUtil.getScreenHeight(activity);
        int topBarHeight = (int) activity.getResources().getDimension(R.dimen.camera_top_bar_min_height);
        LinearLayout bottom = (LinearLayout) activity.findViewById(R.id.camera_bottom_bar);
        if (viewManager.getFrameView() != null) {
            viewManager.getFrameView().setVisibility(View.VISIBLE);
        }
        int rectangleMarginTop;
        if (CameraModeConfig.USE_SCREEN_NAIL) {
            ((CameraScreenNail) activity.screenNail).setTopMargin(topBarHeight);
            rectangleMarginTop = 0;
        } else {
            rectangleMarginTop = (screenH - height) / 2;
        }
        if (activity != null) {
            View takePicToggleButton = activity.getTakePicToggleButton();
            if (takePicToggleButton != null) {
                takePicToggleButton.setSelected(false);
            }
        }
        needsRectUpdate = true;
        return rectangleMarginTop;
    }

    /**
     * The size is read now but applied on the UI thread, since callers include CameraOpenThread.
     */
    void updatePreviewAspect() {
        if (parameters != null && activity != null && previewFrameLayout != null) {
            final Camera.Size previewSize = parameters.getPreviewSize();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    previewFrameLayout.setAspectRatio((double) previewSize.width / previewSize.height);
                }
            });
        }
    }

    /**
     * Capture intents get no camera switcher.
     */
    @Override
    public boolean needsSwitcher() {
        return !imageCaptureIntent;
    }

    @Override
    public void onShowSwitcherPopup() {
    }

    /**
     * Toggles between the back and front ids; ignored during a burst.
     */
    @Override
    public void onSwitchCamera() {
        if (!isSnapping()) {
            int backCameraId = CameraDeviceManager.getInstance().getBackCameraId();
            onCameraPicked(cameraId == CameraDeviceManager.getInstance().getBackCameraId()
                    ? CameraDeviceManager.getInstance().getFrontCameraId() : backCameraId);
        }
    }

    /**
     * Queues the burst frame for storage, broadcasting saveUri on the main thread afterwards, then
     * posts MSG_TAKE_SNAPSHOT for the next frame. enqueue blocks when six requests are already
     * waiting.
     */
    @Override
    public void onSnapshotTaken(Bitmap bitmap) {
        imageSaveThread.enqueue(null, bitmap, null, null, null, bitmap.getWidth(), bitmap.getHeight(), 0,
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PhotoModule.this) {
                            if (saveUri != null) {
                                Util.broadcastNewPicture(activity, saveUri);
                            }
                        }
                    }
                });
        mainHandler.sendEmptyMessage(MSG_TAKE_SNAPSHOT);
    }

    /**
     * A capture intent that may return a result gets the bitmap written to its output and finishes
     * with -1 (RESULT_OK) on the main thread. The bitmap is queued for storage as well.
     */
    @Override
    public void onCaptureResult(Bitmap bitmap) {
        if (bitmap != null) {
            if (imageCaptureIntent && !fromWXReq && AppUtil.canReturnResult((Context) activity)) {
                writeCaptureOutput(null, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(-1);
                        Log.d("PhotoModule", "PhotoModule onActivityResult IBGCameraActivity finish RESULT_OK 1");
                        activity.finish();
                    }
                });
            }
            if (shouldStoreResult()) {
                imageSaveThread.enqueue(null, bitmap, null, null, null, bitmap.getWidth(), bitmap.getHeight(), 0,
                        new Runnable() {
                            @Override
                            public void run() {
                                synchronized (PhotoModule.this) {
                                    if (saveUri != null) {
                                        Util.broadcastNewPicture(activity, saveUri);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * The front and back cameras keep separate screen settings.
     */
    public void readScreenSettings() {
        if (cameraId == CameraDeviceManager.getInstance().getFrontCameraId()) {
            screenSetting = (Integer) CameraAppHolder.getInstance().get(CameraAppHolder.KEY_FRONT_SCREEN);
        } else {
            screenSetting = (Integer) CameraAppHolder.getInstance().get(CameraAppHolder.KEY_BACK_SCREEN);
        }
    }

    /**
     * Recomputes orientation without the fixed-orientation override and adds the offset; for
     * example a display orientation of 90 plus 270 gives 0.
     */
    public void setDisplayOrientationOffset(int degrees) {
        displayRotation = Util.getDisplayRotation(activity);
        displayOrientation = Util.getDisplayOrientation(displayRotation, cameraId);
        cameraDisplayOrientation = Util.getDisplayOrientation(0, cameraId);
        int rotated = (displayOrientation + degrees) % 360;
        if (cameraProxy != null) {
            try {
                cameraProxy.getCamera().setDisplayOrientation(rotated);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (focusManager != null) {
            focusManager.setDisplayOrientation(rotated);
        }
        if (activity.getCameraAppView() != null) {
            activity.getCameraAppView().requestLayoutContentPane();
        }
    }

    public boolean isPendingBack() {
        return pendingBack;
    }

    /**
     * Posts the back request to mainHandler with the given argument in arg1.
     */
    public void sendBackMessage(int arg) {
        Message msg = new Message();
        msg.what = MSG_BACK_PRESSED;
        msg.arg1 = arg;
        mainHandler.sendMessage(msg);
    }

    /**
     * The logged compensation count is 1 / step rounded, for example a step of 0.333 gives 3.
     */
    public void logCameraParameters() {
        Camera.Parameters cameraParameters = cameraProxy.getCamera().getParameters();
        Log.d("PhotoModule", "PhotoModule GetCameraParams flashmode=" + cameraParameters.getFlashMode());
        Log.d("PhotoModule", "PhotoModule GetCameraParams whitebalance=" + cameraParameters.getWhiteBalance());
        Log.d("PhotoModule",
                "PhotoModule GetCameraParams exposurecompensation=" + cameraParameters.getExposureCompensation());
        float step = cameraParameters.getExposureCompensationStep();
        Log.d("PhotoModule", "PhotoModule GetCameraParams exposurecompensationstep=" + step);
        Log.d("PhotoModule", "PhotoModule GetCameraParams exposurecompensationtime=" + (int) (1.0F / step + 0.5F));
        Log.d("PhotoModule",
                "PhotoModule GetCameraParams maxexposurecompensation=" + cameraParameters.getMaxExposureCompensation());
        Log.d("PhotoModule",
                "PhotoModule GetCameraParams minexposurecompensation=" + cameraParameters.getMinExposureCompensation());
    }

    /**
     * Also updates the static cameraSwitched flag as a side effect.
     */
    @Override
    public boolean isFrontCamera() {
        if (cameraId == CameraDeviceManager.getInstance().getFrontCameraId()) {
            cameraSwitched = true;
        } else {
            cameraSwitched = false;
        }
        return cameraSwitched;
    }

    @Override
    public void onFocusStateChanged(int state) {
    }

    @Override
    public void onPictureCentered() {
        if (focusManager != null) {
            focusManager.setCameraCentered(false);
        }
    }

    @Override
    public void onCameraCentered() {
        if (focusManager != null) {
            focusManager.setCameraCentered(true);
        }
    }

    /**
     * The first focus pass resets after 3000 ms and later ones after 2000 ms; the focus area is
     * shown 200 ms after start.
     */
    @Override
    public void onFocusStart() {
        focusAreaShown = true;
        if (firstFocusDelay) {
            focusManager.scheduleFocusReset(3000);
            firstFocusDelay = false;
        } else {
            focusManager.scheduleFocusReset(2000);
        }
        sendFocusDelayed(true);
    }

    /**
     * Focuses as if the user tapped the center: half the display width and half of viewport height
     * plus top space. A 1080 px display with a 1440 px viewport and 120 px top space gives (540,
     * 780). Refused unless the camera is ready and not focusing.
     */
    public void autoFocusAtCenter() {
        if (!paused && cameraProxy != null && initialized && cameraState != STATE_SNAPPING
                && cameraState != STATE_SWITCHING && cameraState != STATE_IDLE && cameraState != STATE_FOCUSING
                && CameraFeatureManager.getInstance().isAutoFocusSupported()) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int h = WatermarkShow.getInstance().mViewportH + WatermarkShow.getInstance().mTopSpaceHeight;
            focusManager.onSingleTapUp(display.getWidth() / 2, h / 2, focusOffsetX, focusOffsetY);
        }
    }

    @Override
    public void onFocusHidden() {
    }

    @Override
    public boolean isHdrSupported() {
        return hdrSupported;
    }

    /**
     * arg1 = 1 shows the focus area and 0 hides it, but only when HDR is supported; either way
     * focus blocking is lifted.
     */
    public void sendFocusDelayed(boolean autoFocus) {
        Message msg = new Message();
        msg.what = MSG_SHOW_FOCUS_AREA;
        msg.arg1 = autoFocus ? 1 : 0;
        mainHandler.sendMessageDelayed(msg, 200L);
    }

    /**
     * The squared change since the previous event is compared with STABLE_DELTA. Changes above
     * 1000 are skipped, and the return also leaves the last reading untouched. Readings are
     * updated for every event, including those between samples, so the delta covers only the time
     * since the last event.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER || type == Sensor.TYPE_ORIENTATION) {
            // Only sample at a moderate interval to limit CPU use.
            if (event.timestamp - lastSensorTime >= sensorIntervalNanos) {
                lastSensorTime = event.timestamp;
                sensorDelta = Math.pow(event.values[0] - lastSensorX, 2.0)
                        + Math.pow(event.values[1] - lastSensorY, 2.0)
                        + Math.pow(event.values[2] - lastSensorZ, 2.0);
                if (sensorDelta > 1000.0) {
                    return;
                }
                if (sensorDelta <= STABLE_DELTA) {
                    if (!deviceStable) {
                        stableCount++;
                        if (stableCount > stableThreshold) {
                            deviceStable = true;
                            onDeviceStable();
                        }
                    } else {
                        onDeviceStableIdle();
                    }
                } else {
                    if (deviceStable) {
                        deviceStable = false;
                        stableCount = LEVEL_ZERO;
                        onDeviceMoving();
                    } else {
                        onDeviceMovingIdle();
                    }
                }
            }
            lastSensorX = event.values[0];
            lastSensorY = event.values[1];
            lastSensorZ = event.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void onDeviceMoving() {
    }

    private void onDeviceMovingIdle() {
    }

    /**
     * A focus area still shown is reset as soon as the device settles.
     */
    private void onDeviceStable() {
        Logger.verbose(" sensor ", "******************** deviceBecomeStable = ");
        if (focusAreaShown) {
            focusManager.scheduleFocusReset(0);
        }
    }

    private void onDeviceStableIdle() {
    }

    /**
     * Registers only the accelerometer at UI rate, and only once until unregisterSensor.
     */
    public void registerSensor() {
        if (!sensorRegistered) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            }
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
            sensorRegistered = true;
        }
    }

    /**
     * The manager is dropped too, so registerSensor fetches it again.
     */
    public void unregisterSensor() {
        if (sensorRegistered) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                sensorManager = null;
            }
            sensorRegistered = false;
        }
    }

    /**
     * Only stores the value; switchCamera supplies it from the global configuration.
     */
    @Override
    public void rotateCamera(int cameraRotation) {
        this.cameraRotation = cameraRotation;
    }

    @SneakyThrows
    public void saveOriginJpeg(byte[] data, String name) {
        String originJpegPath = Storage.generateFilepath(name);
        Log.d("Jordan Test", "save origin picture filename=" + originJpegPath);
        File file = new File(originJpegPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (CameraDeviceManager.isSpecialCamera(cameraId)) {
            try {
                ExifUtil.copyExif(originPath, originJpegPath, DataManager.getInstance().getLocationInfo(),
                        DataManager.getInstance().getShutButtonPressAltitude());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        DataManager.getInstance().originJpegPath = originJpegPath;
        Util.scanFile(activity, originJpegPath);
    }

    /**
     * Colons and the space are replaced with underscores so the result can serve as a file name.
     */
    public static String currentTimestampName() {
        return DateFormat.format("yyyy:MM:dd kk:mm:ss", System.currentTimeMillis()).toString()
                .replace(":", "_").replace(" ", "_");
    }

    /**
     * Subclass hooks: onPreviewStarted runs just before startPreview, onPreviewStopped after the
     * camera is released on pause, getLayoutId is inflated by init, and applyHdrSetting is called
     * by updateCameraSettings.
     */
    abstract void onPreviewStarted();

    abstract void onPreviewStopped();

    abstract int getLayoutId();

    abstract void applyHdrSetting(boolean enabled);

    /**
     * Handles three kinds of message on its own looper: 0 detects faces in a preview frame, 1
     * analyses a still bitmap, 2 applies cosmetics. enabled gates only preview detection.
     */
    class FaceDetectorThread extends HandlerThread {
        Handler handler;
        boolean enabled;

        public FaceDetectorThread() {
            super("faceDetectorThread");
        }

        @Override
        protected void onLooperPrepared() {
            // The handler binds to this thread's looper because it is created in onLooperPrepared;
            // until then it is null.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    DataManager.getInstance();
                    // Detection uses the JPEG rotation for the current device orientation so faces
                    // are upright.
                    int orientation = Util.getJpegRotation(cameraId, PhotoModule.this.orientation);
                    float facePicScale = 0.0F;
                    String currentTemplateId = WatermarkDataManager.getInstance().getCurrentSid();
                    FileLogger.debug(TAG, "FaceDetectorThread -> handleMessage(), jpeg orient = " + orientation);
                    switch (msg.what) {
                        case 0:
                            FileLogger.debug(TAG, "FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_DETECT");
                            if (!activity.isFaceDetectPaused() && enabled) {
                                // A new frame discards any held analysis request.
                                recyclePendingMessage();
                                byte[] data = (byte[]) msg.obj;
                                if (data != null && data.length > 0) {
                                    int w = parameters.getPreviewSize().width;
                                    int h = parameters.getPreviewSize().height;
                                    FileLogger.debug(TAG, "MSG_FACE_DETECT preview width = " + w + ", height = " + h);
                                    try {
                                        // The work bitmap is reused and reallocated only when the
                                        // preview size changes.
                                        if (faceBitmap == null || faceBitmap.getWidth() != w
                                                || faceBitmap.getHeight() != h) {
                                            if (faceBitmap != null && !faceBitmap.isRecycled()) {
                                                faceBitmap.recycle();
                                            }
                                            FileLogger.debug(TAG, "MSG_FACE_DETECT create bitmap with width = " + w
                                                    + ", height = " + h);
                                            faceBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                        }
                                        QQFace.YUV2Bitmap(data, faceBitmap);
                                    } catch (Exception e) {
                                        Log.e("org.opencv.samples.puzzle15",
                                                "Utils.matToBitmap() throws an exception: " + e.getMessage());
                                        break;
                                    }
                                    // Detection runs on a quarter-size copy; a 1280x720 frame
                                    // becomes 320x180.
                                    int scaleWidth = (int) (faceBitmap.getWidth() / 4.0F);
                                    int scaleHeight = (int) (faceBitmap.getHeight() / 4.0F);
                                    FileLogger.debug(TAG, "MSG_FACE_DETECT source bitmap = " + String.valueOf(faceBitmap)
                                            + ", source bitmap.width = " + faceBitmap.getWidth()
                                            + ", height = " + faceBitmap.getHeight());
                                    FileLogger.debug(TAG, "MSG_FACE_DETECT request parameter: scale rate = " + 4.0F
                                            + ", scale width = " + scaleWidth + ", scale height = " + scaleHeight);
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(faceBitmap, scaleWidth,
                                            scaleHeight, false);
                                    FileLogger.debug(TAG, "MSG_FACE_DETECT after scale, dstBitmap = " + scaledBitmap
                                            + ", dstBitmap width = " + scaledBitmap.getWidth()
                                            + ", dstBitmap height = " + scaledBitmap.getHeight());
                                    Bitmap dstBitmap;
                                    // The copy is rotated upright and the unrotated one recycled
                                    // at once to limit memory.
                                    if (orientation != 0) {
                                        dstBitmap = PhotoBitmapUtil.rotateBitmap(scaledBitmap, orientation);
                                        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                                            scaledBitmap.recycle();
                                        }
                                    } else {
                                        dstBitmap = scaledBitmap;
                                    }
                                    int dstW = dstBitmap.getWidth();
                                    int dstH = dstBitmap.getHeight();
                                    boolean isDetectBigFace;
                                    // Large-face detection is used for every template except
                                    // "faceTwin".
                                    if (!"faceTwin".equals(currentTemplateId)) {
                                        isDetectBigFace = true;
                                    } else {
                                        isDetectBigFace = false;
                                    }
                                    FileLogger.debug(TAG, "MSG_FACE_DETECT isDetectBigFace = " + isDetectBigFace);
                                    QQFaceNode[] faceNodes = QQFace.DetectFace(dstBitmap, isDetectBigFace);
                                    if (dstBitmap != null && !dstBitmap.isRecycled()) {
                                        FileLogger.debug(TAG, "MSG_FACE_DETECT recycle bitmap = " + dstBitmap);
                                        dstBitmap.recycle();
                                    }
                                    int surfaceViewWidth = previewSurface.getWidth();
                                    int surfaceViewHeight = previewSurface.getHeight();
                                    // Factors map detector coordinates onto the surface view. At
                                    // orientation 0 the bitmap is still sideways, so width pairs
                                    // with dstH; otherwise with dstW. A rotated 180x320 result on
                                    // a 1080x1920 view scales both ways by 6.
                                    float scaleW = 1.0F * surfaceViewWidth / (orientation == 0 ? dstH : dstW);
                                    float scaleH = 1.0F * surfaceViewHeight / (orientation == 0 ? dstW : dstH);
                                    FileLogger.debug(TAG, "MSG_FACE_DETECT scaleW = " + scaleW + ", scaleH = " + scaleH
                                            + ", preview w = " + surfaceViewWidth + ", preview h = " + surfaceViewHeight
                                            + ", dst width = " + dstBitmap.getWidth()
                                            + ", dst height = " + dstBitmap.getHeight());
                                    FileLogger.debug(TAG, "MSG_FACE_DETECT camera preview size: [" + w + ", " + h
                                            + "], preview surface view size: [" + surfaceViewWidth + ", "
                                            + surfaceViewHeight + "], scaleW = " + scaleW + ", scaleH = " + scaleH);
                                    boolean isFrontCamera = Util.isFrontCamera(cameraId);
                                    FileLogger.debug(TAG, "MSG_FACE_DETECT isFrontCamera = " + isFrontCamera);
                                    int faceCount = faceNodes != null && faceNodes.length != 0 ? faceNodes.length : 0;
                                    WatermarkDataObserver.getInstance().onFaceCountUpdate(faceCount);
                                    if (faceNodes != null) {
                                        for (QQFaceNode node : faceNodes) {
                                            node.scale(scaleW, scaleH);
                                            // When the screen is turned 90 or 270 degrees, the
                                            // rectangles are rotated to match.
                                            if (orientationCompensation == 270 || orientationCompensation == 90) {
                                                int[] newRect = RectRotator.rotate(
                                                        new int[]{node.x, node.y, node.w, node.h},
                                                        surfaceViewWidth, surfaceViewHeight, orientationCompensation);
                                                node.x = newRect[0];
                                                node.y = newRect[1];
                                                node.w = newRect[2];
                                                node.h = newRect[3];
                                            }
                                            // Mirror the face rectangle for the front camera.
                                            if (isFrontCamera) {
                                                switch (orientation) {
                                                    case 0: {
                                                        FileLogger.debug(TAG,
                                                                "MSG_FACE_DETECT old y = " + (node.y + node.h));
                                                        int half = surfaceViewHeight / 2;
                                                        node.y = half + (half - (node.y + node.h));
                                                        FileLogger.debug(TAG, "MSG_FACE_DETECT new y = " + node.y);
                                                        break;
                                                    }
                                                    case 270: {
                                                        FileLogger.debug(TAG,
                                                                "MSG_FACE_DETECT old x = " + (node.x + node.w));
                                                        int half = surfaceViewWidth / 2;
                                                        node.x = half + (half - (node.x + node.w));
                                                        FileLogger.debug(TAG, "MSG_FACE_DETECT new x = " + node.x);
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                    showFaceNodes(faceNodes);
                                    // Updated only after a finished detection, so a failed
                                    // conversion does not delay the next attempt.
                                    lastFaceDetectTime = System.currentTimeMillis();
                                    break;
                                }
                                // Reached only when the frame data is null or empty, since the
                                // normal path leaves with break.
                                FileLogger.error(TAG, "MSG_FACE_DETECT data is null");
                            }
                            break;
                        // Queued preview detections are dropped first. Stored face nodes are
                        // reused if present; otherwise face attributes are computed, on an
                        // ARGB_8888 copy if needed, and the nodes are scaled by facePicScale and
                        // stored. The dialog from sendToFaceAnalysis is dismissed and every
                        // "beauty" sid is flagged.
                        case 1: {
                            faceDetectorThread.handler.removeMessages(0);
                            FileLogger.debug(TAG, "FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_ANALYSIS");
                            Bitmap originBitmap = (Bitmap) msg.obj;
                            FileLogger.debug(TAG, "MSG_FACE_ANALYSIS originBitmap = " + originBitmap);
                            Bundle bundle = msg.getData();
                            if (bundle != null) {
                                facePicScale = bundle.getFloat(FACE_SCALE_KEY);
                            }
                            FileLogger.debug(TAG, "MSG_FACE_ANALYSIS orient = " + orientation
                                    + ", facePicScale = " + facePicScale);
                            if (originBitmap != null) {
                                QQFaceNode[] faceNodes = DataManager.getInstance().getFaceNodes();
                                if (faceNodes == null) {
                                    FileLogger.debug(TAG, "MSG_FACE_ANALYSIS FaceAttribute originBitmap = "
                                            + originBitmap);
                                    QQFaceInfo qqFaceInfo;
                                    if (originBitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
                                        qqFaceInfo = QQFace.FaceAttribute(originBitmap);
                                    } else {
                                        FileLogger.error(TAG, "MSG_FACE_ANALYSIS Abnormal Case:"
                                                + "The origin bitmap is not ARGB_8888, need do copy");
                                        qqFaceInfo = QQFace.FaceAttribute(
                                                originBitmap.copy(Bitmap.Config.ARGB_8888, true));
                                    }
                                    if (qqFaceInfo != null) {
                                        DataManager.getInstance().setFaceInfo(qqFaceInfo);
                                        if (qqFaceInfo.faceNodes != null) {
                                            int len = qqFaceInfo.faceNodes.length;
                                            faceNodes = new QQFaceNode[len];
                                            for (int i = 0; i < len; i++) {
                                                faceNodes[i] = new QQFaceNode(qqFaceInfo.faceNodes[i]);
                                                faceNodes[i].scale(facePicScale, facePicScale);
                                            }
                                            DataManager.getInstance().setFaceNodes(faceNodes);
                                            DataManager.getInstance().backupFaceNodes();
                                        }
                                    }
                                    FileLogger.debug(TAG, "MSG_FACE_ANALYSIS faceNodes length = "
                                            + (faceNodes == null ? "null" : Integer.valueOf(faceNodes.length)));
                                }
                                activity.dismissFaceDetectDialog();
                                FileLogger.debug(TAG, "MSG_FACE_ANALYSIS, onFaceUpdate before");
                                WatermarkDataObserver.getInstance().onFaceUpdate2(true, faceNodes);
                                FileLogger.debug(TAG, "MSG_FACE_ANALYSIS, onFaceUpdate after");
                                Set<String> sidsByTid = DataManager.getInstance().getSidsByTid("beauty");
                                if (sidsByTid != null) {
                                    for (String sid : sidsByTid) {
                                        WatermarkDataManager.getInstance().putBoolParam(sid, Boolean.valueOf(true));
                                    }
                                }
                            }
                            break;
                        }
                        // Applies cosmetics at the given degree. Stored face info with nodes is
                        // reused; otherwise faces are found first. The result goes into a mutable
                        // ARGB_8888 copy, the nodes scaled by the bundle scale are published, and
                        // the loading dialog from faceCosmetic is dismissed, even when no bitmap
                        // arrived.
                        case 2: {
                            FileLogger.debug(TAG, "FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_COSMETIC");
                            Bitmap originBitmap = (Bitmap) msg.obj;
                            FileLogger.debug(TAG, "MSG_FACE_COSMETIC originBitmap = " + originBitmap);
                            Bundle bundle = msg.getData();
                            int cosmeticDegree;
                            float scale;
                            if (bundle != null) {
                                scale = bundle.getFloat(FACE_SCALE_KEY);
                                cosmeticDegree = bundle.getInt(COSMETIC_DEGREE_KEY);
                                FileLogger.debug(TAG, "MSG_FACE_COSMETIC cosmeticDegree = " + cosmeticDegree);
                            } else {
                                // Without a bundle, degree 0 and scale 0 are used.
                                cosmeticDegree = 0;
                                scale = 0.0F;
                            }
                            if (originBitmap != null) {
                                QQFaceInfo qqFaceInfo = DataManager.getInstance().getFaceInfo2();
                                Bitmap resultBitmap;
                                if (qqFaceInfo != null && qqFaceInfo.faceNodes != null) {
                                    resultBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    QQFace.FaceMakeup(originBitmap, resultBitmap, qqFaceInfo,
                                            QQFace.FaceMakeupDegree.faceMakeupDegreeFromInt(cosmeticDegree));
                                    DataManager.getInstance().setFaceInfo(qqFaceInfo);
                                    if (qqFaceInfo.faceNodes != null) {
                                        int len = qqFaceInfo.faceNodes.length;
                                        QQFaceNode[] faceNodes = new QQFaceNode[len];
                                        for (int i = 0; i < len; i++) {
                                            faceNodes[i] = new QQFaceNode(qqFaceInfo.faceNodes[i]);
                                            faceNodes[i].scale(scale, scale);
                                        }
                                        WatermarkDataObserver.getInstance().onFaceUpdate2(true, faceNodes);
                                        DataManager.getInstance().setFaceNodes(faceNodes);
                                        DataManager.getInstance().backupFaceNodes();
                                    }
                                    activity.dismissLoadingDialog();
                                } else {
                                    QQFaceInfo newFaceInfo;
                                    if (originBitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
                                        newFaceInfo = QQFace.FaceAttribute(originBitmap);
                                    } else {
                                        FileLogger.error(TAG, "MSG_FACE_COSMETIC Abnormal Case:"
                                                + "The origin bitmap is not ARGB_8888, need do copy");
                                        originBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        newFaceInfo = QQFace.FaceAttribute(originBitmap);
                                    }
                                    QQFaceNode[] faceNodes = null;
                                    if (newFaceInfo != null && newFaceInfo.faceNodes != null) {
                                        int len = newFaceInfo.faceNodes.length;
                                        faceNodes = new QQFaceNode[len];
                                        for (int i = 0; i < len; i++) {
                                            faceNodes[i] = new QQFaceNode(newFaceInfo.faceNodes[i]);
                                            faceNodes[i].scale(scale, scale);
                                        }
                                    }
                                    FileLogger.debug(TAG, "MSG_FACE_COSMETIC faceNodes length = "
                                            + (faceNodes == null ? "null" : Integer.valueOf(faceNodes.length)));
                                    DataManager.getInstance().setFaceInfo(newFaceInfo);
                                    resultBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    QQFace.FaceMakeup(originBitmap, resultBitmap, newFaceInfo,
                                            QQFace.FaceMakeupDegree.faceMakeupDegreeFromInt(cosmeticDegree));
                                    WatermarkDataObserver.getInstance().onFaceUpdate2(true, faceNodes);
                                    DataManager.getInstance().setFaceNodes(faceNodes);
                                    DataManager.getInstance().backupFaceNodes();
                                    activity.dismissLoadingDialog();
                                }
                                FileLogger.debug(TAG, "MSG_FACE_COSMETIC, onPreviewImageUpdate before");
                                WatermarkDataObserver.getInstance().onPreviewImageUpdate2(resultBitmap);
                                FileLogger.debug(TAG, "MSG_FACE_COSMETIC, onPreviewImageUpdate after");
                                Set<String> sidsByTid = DataManager.getInstance().getSidsByTid("beauty");
                                if (sidsByTid != null) {
                                    for (String sid : sidsByTid) {
                                        WatermarkDataManager.getInstance().putBoolParam(sid, Boolean.valueOf(true));
                                    }
                                }
                                break;
                            }
                            activity.dismissLoadingDialog();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }
    }

    // Reserves a media store Uri ahead of time for the picture being taken.
    private static class UriSaveThread extends Thread {
        /**
         * Handshake: reserveUri sets requested and wakes the thread; run deletes any unused
         * earlier Uri, creates a new row and clears requested; getUri waits until then and takes
         * the Uri, clearing it so it is not deleted later.
         */
        private boolean requested;
        private ContentResolver resolver;
        private long dateTaken;
        private int width;
        private int height;
        private boolean stopped;
        private Uri uri;
        private String title;

        public UriSaveThread() {
            start();
        }

        /**
         * For 0 or 180 degrees the size is stored as given; for 90 or 270 width and height are
         * swapped. A 4000x3000 picture at 90 is stored as 3000x4000.
         */
        public synchronized void reserveUri(ContentResolver resolver, long dateTaken, int width, int height,
                int orientation) {
            if (orientation % 180 == 0) {
                int temp = height;
                height = width;
                width = temp;
            }
            requested = true;
            this.resolver = resolver;
            this.dateTaken = dateTaken;
            this.width = height;
            this.height = width;
            notifyAll();
        }

        /**
         * Blocks until the pending request is served; returns null if none was made, and hands the
         * Uri over only once.
         */
        public synchronized Uri getUri() {
            while (requested) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            Uri result = uri;
            uri = null;
            return result;
        }

        public synchronized String getTitle() {
            return title;
        }

        /**
         * The whole loop holds the monitor, but wait() releases it so reserveUri, getUri and
         * finish can run. A reserved Uri never collected is deleted on exit.
         */
        @Override
        public synchronized void run() {
            while (!stopped) {
                if (!requested) {
                    try {
                        wait();
                        continue;
                    } catch (InterruptedException e) {
                        continue;
                    }
                }
                cleanOldUri();
                generateUri();
                requested = false;
                notifyAll();
            }
            cleanOldUri();
        }

        /**
         * Wakes the loop so it sees stopped and exits after deleting an unused Uri.
         */
        public synchronized void finish() {
            stopped = true;
            notifyAll();
        }

        private void generateUri() {
            title = Util.createJpegName(dateTaken);
            uri = Storage.newImage(resolver, title, dateTaken, width, height);
        }

        private void cleanOldUri() {
            if (uri != null) {
                Storage.deleteImage(resolver, uri);
                uri = null;
            }
        }
    }

    /**
     * A producer-consumer queue of at most six requests. enqueue blocks the caller, often the main
     * thread, while the queue is full; an item is removed only after it is stored, so waitForQueue
     * also waits for the one in progress.
     */
    private class ImageSaveThread extends Thread {
        private static final int MAX_QUEUE = 6;
        private boolean finishing;
        private Runnable finishCallback;
        private ArrayList<SaveRequest> queue = new ArrayList<>();

        public ImageSaveThread() {
            start();
        }

        public void setFinishCallback(Runnable callback) {
            finishCallback = callback;
        }

        public void enqueue(byte[] data, Bitmap bitmap, Uri uri, String title, Location loc, int width, int height,
                int orientation, Runnable callback) {
            SaveRequest r = new SaveRequest();
            r.bitmap = bitmap;
            r.data = data;
            r.uri = uri;
            r.title = title;
            // The location is copied so later changes by the caller do not reach the queued
            // request.
            r.location = loc != null ? new Location(loc) : null;
            r.width = width;
            r.height = height;
            r.orientation = orientation;
            r.callback = callback;
            synchronized (this) {
                while (queue.size() >= MAX_QUEUE) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                queue.add(r);
                notifyAll();
            }
        }

        /**
         * When empty it posts any finish callback, wakes waiters and exits if finishing; otherwise
         * it waits. Storing happens outside the lock so enqueue can add requests meanwhile.
         */
        @Override
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (queue.isEmpty()) {
                        if (finishCallback != null) {
                            mainHandler.post(finishCallback);
                            finishCallback = null;
                        }
                        notifyAll();
                        if (finishing) {
                            return;
                        }
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    r = queue.get(0);
                }
                storeImage(r.data, r.bitmap, r.uri, r.title, r.location, r.width, r.height, r.orientation);
                if (r.callback != null) {
                    mainHandler.post(r.callback);
                }
                synchronized (this) {
                    queue.remove(0);
                    notifyAll();
                }
            }
        }

        /**
         * Returns when the queue is empty, including the request being stored.
         */
        public void waitForQueue() {
            synchronized (this) {
                while (!queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Drains the queue, then sets finishing and joins, so the caller blocks until every image
         * is written.
         */
        public void finish() {
            waitForQueue();
            synchronized (this) {
                finishing = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException e) {
            }
        }

        /**
         * A given bitmap is fitted to the requested aspect when pictureRatio is set. With bytes
         * only, a bitmap is decoded and fitted only if the ratio is set and the size differs;
         * otherwise none results and MSG_CREATE_PHOTO_FAIL is posted. Without a Uri a new row is
         * created from the source size, read from the bytes with inJustDecodeBounds so no pixels
         * are decoded.
         */
        private void storeImage(byte[] data, Bitmap bitmap, Uri uri, String title, Location loc, int width,
                int height, int orientation) {
            String name;
            if (title == null) {
                name = Util.createJpegName(System.currentTimeMillis());
            } else {
                name = title;
            }
            Bitmap newBitmap = null;
            if (bitmap != null) {
                if (pictureRatio != 0.0F) {
                    newBitmap = BitmapUtils2.fitToAspect(bitmap, pictureWidth, pictureHeight);
                } else {
                    newBitmap = bitmap;
                }
            } else if (pictureRatio != 0.0F && (width != pictureWidth || height != pictureHeight)) {
                bitmap = BitmapUtils2.decodeBytesScaled(data, orientation,
                        CameraFeatureManager.getInstance().getDecodeSampleSize());
                newBitmap = BitmapUtils2.fitToAspect(bitmap, pictureWidth, pictureHeight);
            }
            if (newBitmap == null) {
                mainHandler.sendEmptyMessage(MSG_CREATE_PHOTO_FAIL);
            } else {
                Uri targetUri;
                if (uri == null) {
                    int imageWidth = 0;
                    int imageHeight = 0;
                    if (bitmap != null) {
                        imageWidth = bitmap.getWidth();
                        imageHeight = bitmap.getHeight();
                    } else if (data != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        imageWidth = options.outWidth;
                        imageHeight = options.outHeight;
                    }
                    targetUri = Storage.newImage(contentResolver, name, System.currentTimeMillis(), imageWidth,
                            imageHeight);
                } else {
                    targetUri = uri;
                }
                // On success the picture is broadcast, saveUri updated and capture-done signalled.
                // On failure the media row and any file behind it are deleted.
                if (newBitmap != null) {
                    if (Storage.updateImage(contentResolver, targetUri, name, loc, orientation, null, newBitmap,
                            newBitmap.getWidth(), newBitmap.getHeight())) {
                        Util.broadcastNewPicture(activity, targetUri);
                        synchronized (PhotoModule.this) {
                            saveUri = targetUri;
                            mainHandler.removeMessages(MSG_CAPTURE_DONE);
                            mainHandler.sendEmptyMessage(MSG_CAPTURE_DONE);
                        }
                    } else {
                        Storage.deleteImage(contentResolver, targetUri);
                        try {
                            String photoPath = PhotoBitmapUtil.getPathFromUri(activity, targetUri);
                            Log.d("PhotoModule", "PhotoModule storeImage fail photopath=" + photoPath);
                            if (photoPath != null) {
                                File file = new File(photoPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * One queued save; width, height and orientation describe the source image.
     */
    private static class SaveRequest {
        byte[] data;
        Bitmap bitmap;
        Uri uri;
        String title;
        Location location;
        int width;
        int height;
        int orientation;
        Runnable callback;
    }

    /**
     * Forwards continuous-focus movement to the focus manager.
     */
    @TargetApi(16)
    private final class AutoFocusMoveCallbackImpl implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean moving, Camera camera) {
            focusManager.onAutoFocusMoving(moving);
        }
    }

    /**
     * Ignored while paused. A pass that finished in under 500 ms is reported 1500 ms later through
     * MSG_AUTO_FOCUS_RESULT; a slower one is reported at once, cancelling any delayed result. A
     * 300 ms focus is shown 1.8 s after it began.
     */
    private final class AutoFocusCallbackImpl implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            if (!paused) {
                autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
                Logger.debug(TAG, "mAutoFocusTime = " + autoFocusTime + "ms");
                // Very fast focus results are delivered after a short delay.
                if (autoFocusTime < 500L) {
                    Message msg = new Message();
                    msg.what = MSG_AUTO_FOCUS_RESULT;
                    msg.arg1 = focused ? 1 : 0;
                    mainHandler.sendMessageDelayed(msg, 1500L);
                } else {
                    if (mainHandler.hasMessages(MSG_AUTO_FOCUS_RESULT)) {
                        mainHandler.removeMessages(MSG_AUTO_FOCUS_RESULT);
                    }
                    setCameraState(1);
                    focusManager.onAutoFocus(focused, shutterButton.isPressed());
                }
            }
        }
    }

    /**
     * A single looper runs jobs in post order, which saveOriginJpeg relies on. Message 0 saves the
     * original JPEG under a time-based name.
     */
    private class JobThread extends HandlerThread {
        private Handler handler;

        public JobThread() {
            super("jobThread");
            start();
        }

        @Override
        protected void onLooperPrepared() {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    FileLogger.debug(TAG, "JobThread -> handleMessage(), msg.what = " + msg.what);
                    switch (msg.what) {
                        case 0: {
                            byte[] data = (byte[]) msg.obj;
                            saveOriginJpeg(data, currentTimestampName());
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * One instance per capture; the JPEG is processed on the callback's thread.
     */
    private final class PictureTakenCallback implements Camera.PictureCallback {
        Location location;

        public PictureTakenCallback(Location loc) {
            location = loc;
        }

        /**
         * While paused the capture is only closed out. Otherwise timings are recorded, focus is
         * locked, and the JPEG is rotated for the orientation at capture and, for special cameras,
         * has altitude written; a null result ends the capture early. An EXIF copy is saved on
         * JobThread, the bytes are published, and capture-done is signalled according to the save
         * mode.
         */
        @Override
        public void onPictureTaken(byte[] jpegData, Camera camera) {
            if (paused) {
                pictureCondition.open();
                setJobCancelled(false);
            } else {
                long postTime = System.currentTimeMillis();
                FileLogger.info(TAG, "onPictureTaken(), [1], after capture, time cost = "
                        + (System.currentTimeMillis() - captureStartTime));
                TimeCostRecorder.getInstance().markEnd("take_photo_time");
                TimeCostRecorder.getInstance().markStart("pic_show_time");
                FileLogger.debug(TAG, "onPictureTaken(), [2], totalTakePhotoTime = " + (System.currentTimeMillis()
                        - TimeCostRecorder.getInstance().getMarkTime("total_photo_time").longValue()));
                pictureTaken = true;
                viewManager.getCartoonView().setVisibility(View.GONE);
                onPictureTakenStart();
                errorCount = 0;
                if ("hdr".equals(sceneMode)) {
                    activity.hideHdrProgress();
                    activity.setHdrProcessing(true);
                }
                focusManager.setLocked(true);
                jpegCallbackTime = System.currentTimeMillis();
                // The display delay is measured from postview if it fired, otherwise from raw.
                // Shutter at 0, postview at 120 and JPEG at 400 give postViewDelay 120 and
                // pictureDisplayDelay 280.
                if (postViewTime != 0L) {
                    postViewDelay = postViewTime - shutterTime;
                    pictureDisplayDelay = jpegCallbackTime - postViewTime;
                } else {
                    postViewDelay = rawTime - shutterTime;
                    pictureDisplayDelay = jpegCallbackTime - rawTime;
                }
                Logger.info(TAG, "mPictureDisplayedToJpegCallbackTime = " + pictureDisplayDelay + "ms");
                FileLogger.debug(TAG, "onPictureTaken(), [1], time cost = " + DateUtils.calcTimeCost(postTime));
                long orientPicTime = System.currentTimeMillis();
                if (jpegData == null) {
                    Logger.warn(this, "onPictureTaken jpegData is null");
                    setJobCancelled(false);
                    pictureCondition.open();
                } else {
                    int rotation = Util.getRotationToApply(cameraId, lastOrientation % 360);
                    if (rotation != 0) {
                        jpegData = Util.rotateJpeg(jpegData, rotation % 360);
                        if (jpegData == null) {
                            Logger.warn(this, "onPictureTaken1 jpegData is null");
                            setJobCancelled(false);
                            pictureCondition.open();
                            return;
                        }
                    }
                    FileLogger.debug(TAG, "onPictureTaken(), [2], time cost = " + DateUtils.calcTimeCost(orientPicTime));
                    long faceConfigTime = System.currentTimeMillis();
                    if (CameraDeviceManager.isSpecialCamera(cameraId)
                            && CameraFeatureManager.getInstance().isAltitudeEnabled() && shouldStoreResult()) {
                        jpegData = Util.writeAltitude(jpegData, ExifReader.readAltitude(jpegData));
                        if (jpegData == null) {
                            Logger.warn(this, "onPictureTaken1 jpegData is null");
                            setJobCancelled(false);
                            pictureCondition.open();
                            return;
                        }
                    }
                    FileLogger.debug(TAG, "onPictureTaken(), [3], time cost = " + DateUtils.calcTimeCost(faceConfigTime));
                    final byte[] jpegCopy = jpegData;
                    // Save original jpeg with exif
                    Runnable saveOriginJpgWithExifJob = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                originPath = ExifUtil.saveTempExifFile(jpegCopy.clone(), activity);
                                int degree = Util.getExifOrientation(originPath);
                                Log.d(TAG, "saveOriginJpgWithExifJob degree=" + degree);
                                if (degree != 0) {
                                    byte[] rotatedData = Util.rotateJpeg(jpegCopy, degree);
                                    originPath = ExifUtil.saveTempExifFile(rotatedData, activity);
                                }
                                DataManager.getInstance().picPath = originPath;
                                DataManager.getInstance().setSpecifiedExifInfo(false);
                                if (activity.getSaveMode() == 1) {
                                    mainHandler.removeMessages(MSG_CAPTURE_DONE);
                                    mainHandler.obtainMessage(MSG_CAPTURE_DONE).sendToTarget();
                                }
                            } catch (OutOfMemoryError e) {
                            }
                        }
                    };
                    postJob(saveOriginJpgWithExifJob);
                    jpegSavedTime = System.currentTimeMillis();
                    WatermarkDataManager.getInstance().imageData = jpegData;
                    // With origin saving enabled and save mode 2, the original JPEG is also
                    // written; it runs after the EXIF job because both share JobThread's queue.
                    if (GlobalConfig.getOriginPicCode() == 1 && jpegData != null && jpegData.length > 0
                            && activity.getSaveMode() == 2) {
                        Message msg = jobThread.handler.obtainMessage(0);
                        msg.obj = jpegData;
                        msg.sendToTarget();
                    }
                    FileLogger.debug(TAG,
                            "onPictureTaken(), [4], time cost = " + DateUtils.calcTimeCost(jpegSavedTime));
                    long openPervTime = System.currentTimeMillis();
                    activity.refreshPreview();
                    activity.setThumbnailEnabled(false);
                    long openPervTimeEnd = System.currentTimeMillis();
                    jpegCallbackDelay = openPervTimeEnd - jpegCallbackTime;
                    Logger.info(TAG, "mJpegCallbackFinishTime = " + jpegCallbackDelay + "ms");
                    FileLogger.debug(TAG, "onPictureTaken(), [5], time cost = " + DateUtils.calcTimeCost(openPervTime));
                    long scanPicTime = System.currentTimeMillis();
                    FileLogger.debug(TAG, "onPictureTaken(), [3], totalTakePhotoTime = " + (System.currentTimeMillis()
                            - TimeCostRecorder.getInstance().getMarkTime("total_photo_time").longValue()));
                    FileLogger.info(TAG, "onPictureTaken(), [2], after capture, time cost = "
                            + (System.currentTimeMillis() - captureStartTime));
                    // Save mode 2 signals capture-done at once, without waiting for the EXIF job.
                    if (activity.getSaveMode() == 2) {
                        mainHandler.removeMessages(MSG_CAPTURE_DONE);
                        mainHandler.obtainMessage(MSG_CAPTURE_DONE).sendToTarget();
                    }
                    FileLogger.debug(TAG, "onPictureTaken(), [6], time cost = " + DateUtils.calcTimeCost(scanPicTime));
                }
            }
        }
    }

    /**
     * Records raw time, which stands in for postview time when no postview arrives.
     */
    private final class RawPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] rawData, Camera camera) {
            rawTime = System.currentTimeMillis();
            Logger.info(TAG, "mShutterToRawCallbackTime = " + (rawTime - shutterTime) + "ms");
        }
    }

    /**
     * Records postview time for the delay figures in PictureTakenCallback.
     */
    private final class PostViewCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            postViewTime = System.currentTimeMillis();
            Logger.info(TAG, "mShutterToPostViewCallbackTime = " + (postViewTime - shutterTime) + "ms");
        }
    }

    /**
     * Marks the capture as in flight: pictureCondition closes and jobCancelled becomes true until
     * the JPEG callback or a failure reverses both.
     */
    private final class ShutterCallbackImpl implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            activity.onShutterPressed();
            shutterTime = System.currentTimeMillis();
            shutterDelay = shutterTime - captureStartTime;
            FileLogger.info(TAG, "onShutter(), after capture, time cost = " + shutterDelay);
            pictureCondition.close();
            setJobCancelled(true);
            if (!CameraModeConfig.USE_SCREEN_NAIL) {
            }
        }
    }

    /**
     * Stores the index and asks for a zoom update, applied now or once preview is ready; ignored
     * while paused or without a camera.
     */
    private class ZoomChangeListener implements ZoomRenderer.OnZoomChangedListener {
        @Override
        public void onZoomValueChanged(int index) {
            if (!paused) {
                zoomValue = index;
                if (parameters != null && cameraProxy != null) {
                    applyCameraFeatures(UPDATE_PARAM_ZOOM);
                }
            }
        }

        @Override
        public void onZoomStart() {
        }

        @Override
        public void onZoomEnd() {
        }
    }

    /**
     * Handles every code posted to mainHandler on the main looper; codes not listed are ignored.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_PREVIEW:
                    startPreviewFlow();
                    break;
                case MSG_FIRST_TIME_INIT:
                    initializeFirstTime();
                    break;
                case MSG_CLEAR_SCREEN_DELAY:
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case MSG_SET_PARAMETERS_WHEN_IDLE:
                    applyCameraFeatures(0);
                    break;
                case MSG_CHECK_DISPLAY_ROTATION:
                    // Polls every 100 ms while less than five seconds have passed since preview
                    // started, about 50 checks, catching display rotations that the orientation
                    // callback does not report.
                    if (Util.getDisplayRotation(activity) != displayRotation) {
                        updateDisplayOrientation();
                    }
                    if (SystemClock.uptimeMillis() - lastCameraTick < 5000L) {
                        mainHandler.sendEmptyMessageDelayed(MSG_CHECK_DISPLAY_ROTATION, 100L);
                    }
                    break;
                case MSG_UPDATE_ORIENTATION:
                    clearOrientationMessages();
                    break;
                case MSG_SWITCH_CAMERA:
                    switchCamera();
                    break;
                case MSG_SWITCH_ANIMATION:
                    ((CameraScreenNail) activity.screenNail).animateSwitchCamera();
                    break;
                case MSG_CAMERA_OPEN_DONE: {
                    FileLogger.debug(TAG, "MainHandler got msg = CAMERA_OPEN_DONE");
                    initCameraUi();
                    activity.getActivityHandler().sendEmptyMessage(20005);
                    break;
                }
                // Clearing cameraOpenThread lets surfaceChanged act on its own later; without a
                // screen nail the surface held now is attached.
                case MSG_START_PREVIEW_DONE:
                    cameraOpenThread = null;
                    setCameraState(1);
                    if (!CameraModeConfig.USE_SCREEN_NAIL) {
                        try {
                            cameraProxy.setPreviewDisplay(surfaceHolder);
                        } catch (Exception e) {
                            mainHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
                        }
                    }
                    initRecordLocation();
                    if (!CameraModeConfig.USE_SCREEN_NAIL) {
                        CameraFeatureManager.getInstance().isRestrictedMode();
                        viewManager.onCameraReady();
                    }
                    break;
                case MSG_OPEN_CAMERA_FAIL: {
                    cameraOpenThread = null;
                    cannotConnect = true;
                    Util.showErrorAndFinish(activity, R.string.cannot_connect_camera);
                    break;
                }
                case MSG_CAMERA_DISABLED: {
                    cameraOpenThread = null;
                    cameraDisabled = true;
                    Util.showErrorAndFinish(activity, R.string.camera_disabled);
                    break;
                }
                case MSG_START_SNAPPING:
                    lockSnapping();
                    break;
                case MSG_TAKE_SNAPSHOT:
                    takeSnapshot();
                    break;
                case MSG_SWITCH_CAMERA_NOW:
                    switchCamera();
                    break;
                case MSG_RESET_SETTINGS:
                    updateCameraSettings();
                    break;
                // Both select messages switch only if needed, then show the screen settings and
                // load the values for the chosen camera.
                case MSG_SELECT_FRONT_CAMERA: {
                    viewManager.closePopup(null, false);
                    if (cameraId != CameraDeviceManager.getInstance().getFrontCameraId()) {
                        onSwitchCamera();
                    }
                    viewManager.getScreenSettingView().setVisibility(View.VISIBLE);
                    activity.getTopBar().setVisibility(View.GONE);
                    viewManager.showScreenSettings();
                    readScreenSettings();
                    break;
                }
                case MSG_SELECT_BACK_CAMERA: {
                    viewManager.closePopup(null, false);
                    if (cameraId == CameraDeviceManager.getInstance().getFrontCameraId()) {
                        onSwitchCamera();
                    }
                    viewManager.getScreenSettingView().setVisibility(View.VISIBLE);
                    activity.getTopBar().setVisibility(View.GONE);
                    viewManager.showScreenSettings();
                    readScreenSettings();
                    break;
                }
                case MSG_PARAMETERS_APPLIED:
                    updateZoomUi(msg.arg1);
                    break;
                case MSG_SHOW_FOCUS_AREA:
                    if (focusRenderer != null) {
                        focusRenderer.setBlockFocus(false);
                        if (hdrSupported) {
                            if (msg.arg1 == 1) {
                                focusRenderer.setShowFocusArea(true);
                                break;
                            }
                            focusRenderer.setShowFocusArea(false);
                        }
                    }
                    break;
                // Delivers a delayed focus result and returns to state 1 first.
                case MSG_AUTO_FOCUS_RESULT:
                    setCameraState(1);
                    if (msg.arg1 == 1) {
                        focusManager.onAutoFocus(true, shutterButton.isPressed());
                        break;
                    }
                    focusManager.onAutoFocus(false, shutterButton.isPressed());
                    break;
                case MSG_AUTO_FOCUS_CENTER:
                    autoFocusAtCenter();
                    break;
                case MSG_CAPTURE_DONE:
                    activity.onCaptureDone();
                    FileLogger.debug(TAG, "observe time cost  [Shutter] + End time: "
                            + String.valueOf(System.currentTimeMillis()));
                    break;
                case MSG_CAMERA_ERROR: {
                    Log.e("PhotoModule", "PhotoModule IBGCameraActivity finish CAMERA_ERROR 1");
                    activity.finishWithResult(102, null);
                    break;
                }
                case MSG_CREATE_PHOTO_FAIL: {
                    Log.d("PhotoModule", "PhotoModule IBGCameraActivity finish CAMERA_CREATE_PHOTO_FAIL 1");
                    activity.finishWithResult(101, null);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Opens the camera, waits for init through cameraOpenCondition, reads capabilities, builds the
     * focus manager if missing, applies all parameters and starts preview, reporting each stage to
     * mainHandler. The cancel flag is checked between stages so waitCameraOpenThread can stop it
     * before preview; any exception posts MSG_CAMERA_ERROR.
     */
    private class CameraOpenThread extends Thread {
        private volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                if (!cancelled) {
                    cameraProxy = Util.openCamera(activity, cameraId);
                    parameters = cameraProxy.getParameters();
                    // Opening happens before this wait so hardware start-up overlaps with layout
                    // inflation in init.
                    cameraOpenCondition.block();
                    readCameraParameters();
                    if (focusManager == null) {
                        initFocusManager();
                    }
                    if (!cancelled) {
                        applyCameraParameters(-1);
                        mainHandler.sendEmptyMessage(MSG_CAMERA_OPEN_DONE);
                        if (!cancelled) {
                            startPreviewInternal();
                            mainHandler.sendEmptyMessage(MSG_START_PREVIEW_DONE);
                            lastCameraTick = SystemClock.uptimeMillis();
                            mainHandler.sendEmptyMessage(MSG_CHECK_DISPLAY_ROTATION);
                        }
                    }
                }
            } catch (CameraHardwareException e) {
                mainHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
            } catch (Exception e) {
                mainHandler.sendEmptyMessage(MSG_CAMERA_ERROR);
            }
        }
    }
}
