/*
 * Shows the user's saved avatar images in a grid whose first cell acts as an add button, and
 * records the chosen image as the current avatar. A tap on a later cell stores its path in
 * preferences, DataManager and WaterMarkDictionary, then closes the activity. The add cell opens
 * AvatarDialogFragment, which leads to the camera or the gallery; both results go to
 * AvatarCropActivity, and the cropped path comes back through onActivityResult. A long press opens
 * a delete dialog whose deletion runs on a worker thread, with the grid refreshed through
 * mHandler. The two static path fields are shared by every instance, and thumbnails load through
 * an ImageCache that pauses while the grid flings.
 */
package com.tencent.zebra.ui.avatar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.camera.Util;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.mojime.R;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.ibg.camera.ui.widget.actionbar.StyleableDialog;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.loadimage.ImageCache;
import com.tencent.zebra.util.loadimage.ImageCacheConfig;
import com.tencent.zebra.util.loadimage.RecyclingImageView;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AvatarMgrFragment extends Fragment {

    private static final String TAG = "AvatarMgrFragment";

    //提供外部intent调用头像相关activity和外部activity返回值需要的常量
    public static final int REQUEST_CAMERA_CAPTURE = 11;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct from the others.
     */
    public static final int REQUEST_GALLERY_PICK = 12;
    public static final int REQUEST_TO_CROP = 13;

    /**
     * Message codes for mHandler: 110, 0x6F (111), 0x70 (112) and 0x71 (113) are all different,
     * which the switch in handleMessage needs.
     */
    public static final int MSG_PICTURE_UNUSABLE = 110;
    public static final int MSG_REFRESH_ADAPTER = 0x6F;
    public static final int MSG_REPORT_LOAD_LOCAL = 0x70;
    public static final int MSG_REPORT_LOAD_CAPTURE = 0x71;

    /**
     * 静态常量
     */
    public static final String PREFS_NAME = "avatar_prefs";
    /**
     * Boolean intent extra read in onCreate; when true, a finished crop keeps this screen open and
     * refreshes the grid instead of finishing the activity.
     */
    public static final String EXTRA_START_FROM_SETTING = "flag_start_from_setting_page";
    public static final String AVATAR_KEY = "avatar";
    /**
     * Preference keys inside PREFS_NAME: the picked path survives restarts, and the temp path lets
     * a camera result be found after the static field has been reset.
     */
    public static final String KEY_PICKED_AVATAR_PATH = "key_picked_avatar_path";
    public static final String KEY_TEMP_AVATAR_PATH = "key_temp_avatar_path";
    public static final String KEY_DEL_AVATAR_PATH = "key_del_avatar_path";
    /**
     * Extra that AvatarCropActivity's result intent carries with the saved cropped file path, read
     * by handleCropAvatar.
     */
    public static final String KEY_CROP_AVATAR_PATH = "key_crop_avatar_path";

    /**
     * Extras sent to AvatarCropActivity: the source image path and whether it came from the
     * camera; the crop result echoes KEY_IS_CAPTURE_IMG back for reporting.
     */
    public static final String KEY_CROP_IMAGE_PATH = "key_crop_image_path";
    public static final String KEY_IS_CAPTURE_IMG = "key_is_capture_img";
    /**
     * Static, so the value is shared by every instance of this fragment; it is loaded from
     * preferences in onCreate and compared case-insensitively in getView to mark the picked cell.
     */
    private static String pickAvatarPath = null; //选中的头像路径
    /**
     * Set by chooseCameraCapture before the camera starts and read by handleCaptureBigAvatar when
     * the capture returns.
     */
    private static String tempAvatarPath = null; // 未保存的 或 摄像获得的 头像路径

    private AvatarAdapter mAdapter = null;
    private ImageCache mAvatarLoader = null; //加载头像缩略图的imageLoader
    private ActionBar mActionBar = null;
    private GridView mGridView = null;

    private boolean mStartFromSettingPage = false;
    /**
     * Both are set once in onCreate; mItemSize is the square side, in pixels, of every grid cell
     * and of every thumbnail the loader produces.
     */
    private int mScreenWidth = 0;
    private int mItemSize = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages and posts from the delete thread run there and may touch views and the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Redraws visible cells without reloading mPaths; a changed file list must go
                // through refreshPaths first.
                case MSG_REFRESH_ADAPTER:
                    if (null != AvatarMgrFragment.this.mAdapter) {
                        AvatarMgrFragment.this.mAdapter.notifyDataSetChanged();
                    }
                    break;
                // Sent when a gallery image cannot be decoded; the toast is shown on the handler
                // thread.
                case MSG_PICTURE_UNUSABLE:
                    Toast.makeText(AvatarMgrFragment.this.getActivity(), AvatarMgrFragment.this.getResources().getString(R.string.picture_cannot_used), Toast.LENGTH_LONG).show();
                    break;
                // Both report cases send one ReportInfo that records where the cropped avatar came
                // from; they are queued with a one-second delay by handleCropAvatar.
                case MSG_REPORT_LOAD_LOCAL:
                    FileLogger.debug(TAG, "[mHandler][handleMessage] MSG_REPORT_LOAD_LOCAL");
                    ReportInfo reportInfoAvatar = ReportInfo.create(4,80);
                    DataReport.getInstance().report(reportInfoAvatar);
                    break;
                case MSG_REPORT_LOAD_CAPTURE:
                    FileLogger.debug(TAG, "[mHandler][handleMessage] MSG_REPORT_LOAD_CAPTURE");
                    ReportInfo reportInfoAvatar81 = ReportInfo.create(4, 81);
                    DataReport.getInstance().report(reportInfoAvatar81);
                    break;
            }
        }

    };

    /**
     * Reads the launch flag, sizes the grid cells from screen width, builds the adapter and
     * thumbnail loader, and loads both saved paths into the static fields. The cell size must be
     * known before the adapter is built, because the adapter's layout params use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.debug(TAG, "[onCreate] + Begin");

        // Missing extra or missing intent both leave mStartFromSettingPage false, which makes a
        // finished crop close the activity.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mStartFromSettingPage = intent.getBooleanExtra(EXTRA_START_FROM_SETTING, false);
        }

        Resources resource = getResources();
        //gridview column数量
        int nColNum = resource.getInteger(R.integer.avatar_gird_view_columns_num);
        //gridview 水平padding值
        final int nHorizontalPad = resource.getDimensionPixelSize(R.dimen.avatar_grid_horizontal_padding);
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        //所有列的水平间距总和
        int totalPadSize = nHorizontalPad * (nColNum + 1);

        // There is one gap on each side of every column, so nColNum columns have nColNum + 1 gaps.
        // For example, width 720, padding 10 and 3 columns give 40 pixels of gaps and (720 - 40) /
        // 3 = 226 with integer division, so a few pixels may be left over.
        mItemSize = (mScreenWidth - totalPadSize) / nColNum;
        FileLogger.debug(TAG, "[onCreate] mScreenWidth = " + mScreenWidth + ", totalSpace = " + totalPadSize + ", mItemSize = " + mItemSize);
        //初始化adapter
        this.mAdapter = new AvatarAdapter(this);
        // Cache parameters are keyed by AVATAR_KEY, and the memory cache may take 5 percent of the
        // available memory.
        ImageCacheConfig.ImageCacheParams builder = new ImageCacheConfig.ImageCacheParams(getActivity(), AVATAR_KEY);
        builder.setMemCacheSizePercent(0.05f);
        //初始化头像缩略图加载器及其相关构造参数
        this.mAvatarLoader = new ImageCache(getActivity(), mItemSize);
        // Cells show this drawable until their thumbnail finishes loading.
        this.mAvatarLoader.setLoadingImage(R.drawable.avatar_default);
        this.mAvatarLoader.init(getActivity().getSupportFragmentManager(),builder);
        this.mAvatarLoader.setImageSize(mItemSize);
        //读取上次保存于Preference中的两种路径(1:选中的图片路径 2:拍照或者裁剪临时存储的路径)
        SharedPreferences pref = getActivity().getSharedPreferences(PREFS_NAME, 0);
        // A missing key gives null, so the picked mark is then shown on no cell and the camera
        // path must come from a fresh chooseCameraCapture.
        if (null != pref) {
            pickAvatarPath = pref.getString(KEY_PICKED_AVATAR_PATH, null);
            tempAvatarPath = pref.getString(KEY_TEMP_AVATAR_PATH, null);
            FileLogger.debug(TAG, "[onCreate] mPickAvatarPath = " + pickAvatarPath);
            FileLogger.debug(TAG, "[onCreate] mTempAvatarPath = " + tempAvatarPath);
        }

        FileLogger.debug(TAG, "[onCreate] + End");
    }

    /**
     * Inflates the layout, wires the back action on the title bar, and attaches the adapter and
     * the click, long-press and scroll listeners to the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                Bundle savedInstanceState) {
        //1:初始化布局
        final View view = inflater.inflate(R.layout.avatar_manager, container, false);
        //2:初始化标题栏并设置其监听器
        this.mActionBar = (ActionBar)view.findViewById(R.id.avatar_manager_title_bar);
        // Only groupId -1 is handled; it finishes the host activity.
        if (null != this.mActionBar) {
            this.mActionBar.setActionListener(new ActionBar.ActionListener() {
                @Override
                public void onActionItemClick(int groupId, int itemId, View v) {
                    //返回
                    if (groupId == -1) {
                        AvatarMgrFragment.this.getActivity().finish();
                    }
                }
            });
        }
        //3:初始化grid view容器
        this.mGridView = (GridView) view.findViewById(R.id.avatar_manager_grid);
        this.mGridView.setAdapter(AvatarMgrFragment.this.mAdapter);
        //3.1: 设置grid view各个item的事件监听器
        this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileLogger.debug(TAG, "[onItemClick] position = " + position + ", id = " + id);
                // Position 0 always shows the add button, whatever the path list holds at index 0,
                // so it opens the add dialog instead of selecting a path.
                if (position == 0) {
                    AvatarDialogFragment dialog = AvatarDialogFragment.newInstance(AvatarDialogFragment.TYPE_ADD);
                    dialog.show(getFragmentManager(), "dialog_add");

                } else {
                    if (null == AvatarMgrFragment.this.mAdapter) {
                        FileLogger.error(TAG, "[onItemClick] the adapter is null, do return");
                        return;
                    }
                    // Covers the tapped cell with a colour overlay as a pressed state; getView
                    // clears this foreground again when the view is reused.
                    FrameLayout layout = (FrameLayout) view.findViewById(R.id.avatar_icon_layout);
                    if (null != layout) {
                        Drawable drawable  = new ColorDrawable(getResources().getColor(R.color.avatar_item_foreground_color));
                        layout.setForeground(drawable);
                    }
                    String path = (String) AvatarMgrFragment.this.mAdapter.getItem(position);
                    // A valid path becomes the current avatar and the activity closes at once; a
                    // null or empty path only logs.
                    if (null != path && !TextUtils.isEmpty(path)) {
                        AvatarMgrFragment.this.updatePickAvatarPath(path);
                        AvatarMgrFragment.this.getActivity().finish();
                    } else {
                        FileLogger.error(TAG, "[onItemClick] the mAdapter.getItem is null or path is empty");
                    }
                }
            }

        });
        //3.2:设置grid view各item的长按监听器，用于触发删除头像的事件
        this.mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // When the adapter has a non-empty path at this position, opens a delete dialog
                // that carries the path in its arguments.
                FileLogger.error(TAG, "[onItemLongClick] i = " + position);
                if (null != AvatarMgrFragment.this.mAdapter) {
                    String path = (String) AvatarMgrFragment.this.mAdapter.getItem(position);
                    if (null != path && !TextUtils.isEmpty(path)) {
                        FileLogger.error(TAG, "[onItemLongClick] show delete Dialog, the path = " + path);
                        AvatarDialogFragment avatarDialog = AvatarDialogFragment.newDeleteInstance( AvatarDialogFragment.TYPE_DELETE, path);
                        avatarDialog.show(getFragmentManager(), "dialog_delete");
                        //返回true,消费长按事件,松手时不再调用onItemClick事件
                        return true;
                    }
                }
                //返回false,能正常调用onItemClick事件
                return false;
            }
        });
        //3.3:设置grid view滚动监听器，主要是在快速滑动时暂停其异步加载线程，避免其卡顿
        this.mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling pauses thumbnail loading; touch scrolling and idle both resume it,
                // so images load once the grid slows.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    AvatarMgrFragment.this.mAvatarLoader.setPauseWork(true);
                } else {
                    AvatarMgrFragment.this.mAvatarLoader.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }

        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        FileLogger.debug(TAG, "[onStart] + Begin");
        FileLogger.debug(TAG, "[onStart] + End");
    }

    /**
     * Undoes setExitTasksEarly(true) from onPause so loads run again, and redraws the cells so the
     * picked mark matches the current pickAvatarPath.
     */
    @Override
    public void onResume() {
        super.onResume();
        FileLogger.debug(TAG, "[onResume] + Begin");
        this.mAvatarLoader.setExitTasksEarly(false);
        this.mAdapter.notifyDataSetChanged();
        FileLogger.debug(TAG, "[onResume] + End");
    }


    @Override
    public void onPause() {
        super.onPause();
        FileLogger.debug(TAG, "[onPause] + Begin");
        // Clears any pause left over from a fling before telling tasks to exit early, then writes
        // pending cache data out.
        this.mAvatarLoader.setPauseWork(false);
        this.mAvatarLoader.setExitTasksEarly(true);
        this.mAvatarLoader.flushCache();
        FileLogger.debug(TAG, "[onPause] + End");
    }

    @Override
    public void onStop() {
        super.onStop();
        FileLogger.debug(TAG, "[onStop] + Begin");
        FileLogger.debug(TAG, "[onStop] + End");
    }

    /**
     * Clears and closes the thumbnail cache when the fragment is destroyed; the null check covers
     * a fragment whose onCreate never reached the loader setup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.debug(TAG, "[onDestroy] + Begin");
        if (null != this.mAvatarLoader) {
            this.mAvatarLoader.clearCache();
            this.mAvatarLoader.closeCache();
        }
        FileLogger.debug(TAG, "[onDestroy] + End");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FileLogger.debug(TAG, "[onSaveInstanceState] + Begin");
        FileLogger.debug(TAG, "[onSaveInstanceState] + Begin");
    }

    // support-v4 r7's Fragment has no onViewStateRestored to override or call.
    public void onViewStateRestored(Bundle savedInstanceState) {
        FileLogger.debug(TAG, "[onViewStateRestored] + Begin");
        FileLogger.debug(TAG, "[onViewStateRestored] + Begin");
    }

    /**
     * Routes each returned request: a camera capture goes to cropping the temp file, a gallery
     * pick goes to cropping the chosen image, and a finished crop is saved. Cancelled results only
     * log, and any other result code or request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogger.debug(TAG, "[onActivityResult] + Begin, requestCode = " + requestCode + ", resultCode = " + resultCode);
        switch (requestCode) {
        case REQUEST_CAMERA_CAPTURE: {
            switch (resultCode) {
            case Activity.RESULT_OK:
                FileLogger.debug(TAG, "[onActivityResult] REQ_SYS_AVATAR_CAMERA_CAPTURE -> RESULT_OK");
                AvatarMgrFragment.this.handleCaptureBigAvatar();
                break;
            case Activity.RESULT_CANCELED:
                FileLogger.debug(TAG, "[onActivityResult] REQ_SYS_AVATAR_CAMERA_CAPTURE -> RESULT_CANCELED");
                break;
            }
        }
        break;
        case REQUEST_GALLERY_PICK: {
            switch (resultCode) {
            case Activity.RESULT_OK:
                FileLogger.debug(TAG, "[onActivityResult] REQ_SYS_AVATAR_GALLERY_PICK -> RESULT_OK");
                AvatarMgrFragment.this.handlePickAvatar(data);
                break;
            case Activity.RESULT_CANCELED:
                FileLogger.debug(TAG, "[onActivityResult] REQ_SYS_AVATAR_GALLERY_PICK -> RESULT_CANCELED");
                break;
            }
        }
        break;
        case REQUEST_TO_CROP: {
            switch (resultCode) {
            case Activity.RESULT_OK:
                Log.d(TAG, "[onActivityResult] REQ_SYS_AVATAR_TO_CROP -> RESULT_OK");
                AvatarMgrFragment.this.handleCropAvatar(data);
                break;
            case Activity.RESULT_CANCELED:
                Log.d(TAG, "[onActivityResult] REQ_SYS_AVATAR_TO_CROP -> RESULT_CANCELED");
                break;
            }
        }
        break;
        }
        FileLogger.debug(TAG, "[onActivityResult] + End");
    }


    //处理裁剪后的头像， 传入的是裁剪好的头像的路径
    private void handleCropAvatar(Intent data) {
        FileLogger.debug(TAG, "[handleCropAvatar] + Begin");
        // A null result intent does nothing and sends no report.
        if (data != null) {
            String savePicPath = data.getStringExtra(KEY_CROP_AVATAR_PATH);
            boolean isCapture = data.getBooleanExtra(KEY_IS_CAPTURE_IMG, false);
            FileLogger.debug(TAG, "[handleCropAvatar] savePicPath = " + savePicPath + ", isCapture = " + isCapture);
            //上报头像来源：拍照或本地图片
            if (isCapture) {
                // The source report is queued before the path is checked, so it is sent even when
                // the crop left no usable file.
                this.mHandler.sendEmptyMessageDelayed(MSG_REPORT_LOAD_CAPTURE, 1000);
            }else {
                this.mHandler.sendEmptyMessageDelayed(MSG_REPORT_LOAD_LOCAL, 1000);
            }

            if (!TextUtils.isEmpty(savePicPath)) {
                File file = new File(savePicPath);
                // The path is saved only if the file really exists on disk; otherwise the screen
                // stays unchanged.
                if (null != file && file.exists()) {
                    /***保存裁剪后的头像路径*/
                    updatePickAvatarPath(savePicPath);
                    // Launched from settings, the grid stays open and reloads its file list before
                    // redraw so the new crop appears; otherwise the activity closes with the new
                    // avatar set.
                    if (mStartFromSettingPage) {
                        /***使adapter刷新*/
                        if (mAdapter != null) {
                            mAdapter.refreshPaths();
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        /***不是从设置页进入时直接finish*/
                        this.getActivity().finish();
                    }
                }
            }
        }
        FileLogger.debug(TAG, "[handleCropAvatar] + End");
    }

    private void handleCaptureSmallAvatar(Intent data) {
        Log.d(TAG, "[handleCaptureSmallAvatar] + Begin");
        if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            Log.e(TAG, "[handleCaptureSmallAvatar] the mAvatarSmallBitmap width = "
                    + ((Bitmap) bundle.get("data")).getWidth());
            Intent dataTemp = new Intent(getActivity(), AvatarCropActivity.class); //进入裁剪页传入裁剪图片源和默认裁剪方式

            dataTemp.putExtras(bundle);
            startActivityForResult(dataTemp, REQUEST_TO_CROP);
            Log.d(TAG, "[handleCaptureSmallAvatar] + End");

        } else {
            Log.e(TAG, "[handleCaptureSmallAvatar] the intent or getData is null");
        }
    }

    /***处理拍照过后获得的大头像*/
    private void handleCaptureBigAvatar() {
        FileLogger.debug(TAG, "[handleCaptureBigAvatar] + Begin");
        FileLogger.debug(TAG, "[handleCaptureBigAvatar] mTempAvatarPath = " + tempAvatarPath);
        // The static field may be empty here, for example in a new instance, so the preference
        // copy written by saveTempAvatarPath is the fallback.
        if (TextUtils.isEmpty(tempAvatarPath)) {
            Log.d(TAG, "[handleCaptureBigAvatar] mTempAvatarPath is empty, try to read from preferences");
            tempAvatarPath = getTempAvatarPath();
        }
        FileLogger.debug(TAG, "[handleCaptureBigAvatar] mTempAvatarPath = " + tempAvatarPath);
        // With no temp path known the capture result is dropped; otherwise the full-size photo the
        // camera wrote to that path is sent to cropping, flagged as a camera image.
        if (!TextUtils.isEmpty(tempAvatarPath)) {
            Log.d(TAG, "[handleCaptureBigAvatar] path=" + tempAvatarPath);
            Intent dataTemp = new Intent(getActivity(), AvatarCropActivity.class); //进入裁剪页传入裁剪图片源和默认裁剪方式
            dataTemp.putExtra(KEY_CROP_IMAGE_PATH, tempAvatarPath);
            dataTemp.putExtra(KEY_IS_CAPTURE_IMG, true);
            startActivityForResult(dataTemp, REQUEST_TO_CROP);
        }
        FileLogger.debug(TAG, "[handleCaptureBigAvatar] + End");
    }

    /**
     * Turns the gallery result URI into a file path, checks that the image decodes to a positive
     * size, and only then sends it to AvatarCropActivity. The host activity must be an
     * AvatarMgrActivity, or the cast below throws.
     */
    public void handlePickAvatar(Intent data) {
        FileLogger.debug(TAG, "[handlePickAvatar] + Begin");
        if (null != data && null != data.getData()) {
            //拿到系统默认图库中的图片路径
            final Uri fileUri = data.getData();
            AvatarMgrActivity activity = (AvatarMgrActivity) getActivity();
            // An empty path means the URI could not be matched to a file, and the user gets a
            // not-found toast.
            String path = PhotoBitmapUtil.getPhotoPath(activity, fileUri);
            FileLogger.debug(TAG, "[handlePickAvatar] uri.path = " + fileUri.getPath());
            FileLogger.debug(TAG, "[handlePickAvatar] path = " + path);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(activity, getResources().getString(R.string.not_find_picture), Toast.LENGTH_LONG).show();
            } else {
                //利用decode bitmap的方法判断该图片是否可显示
                Util.BitmapSize bitmapSize = Util.getBitmapSize(path);
                FileLogger.debug(TAG, "[handlePickAvatar] picture height = " + bitmapSize.height + ", width = " + bitmapSize.width);
                // A width or height of zero or less means decoding failed, so the unusable-picture
                // toast is sent through mHandler instead of cropping.
                if (bitmapSize.height > 0 && bitmapSize.width > 0) {
                    FileLogger.debug(TAG, "[handlePickAvatar] startActivityForResult to AvatarCropActivity");
                    Intent dataTemp = new Intent(activity, AvatarCropActivity.class);
                    dataTemp.putExtra(KEY_CROP_IMAGE_PATH, path);
                    startActivityForResult(dataTemp, REQUEST_TO_CROP);
                } else {
                    FileLogger.error(TAG, "[handlePickAvatar] cannot load this picture,decode failed");
                    this.mHandler.sendEmptyMessage(MSG_PICTURE_UNUSABLE);
                }
            }
            FileLogger.debug(TAG, "[handlePickAvatar] + End");
        } else {
            FileLogger.error(TAG, "[handlePickAvatar] intent is null, do return");
            return;
        }
    }

    /***保存选中的头像路径进preference */
    @TargetApi(9)
    public void updatePickAvatarPath(String path) {
        // Writes a non-empty path to four places: the static field used for the picked mark,
        // DataManager's personal info under AVATAR_KEY, two WaterMarkDictionary entries, and the
        // preference read in onCreate. An empty or null path changes nothing.
        Log.d(TAG, "[updatePickAvatarPath] + Begin");
        if (!TextUtils.isEmpty(path)) {
            pickAvatarPath = path;
            DataManager.getInstance().saveSpecifiedPersonalInfo(AVATAR_KEY, path);
            WaterMarkDictionary.getInstance().updateLogicData("profileAvatar", path);
            WaterMarkDictionary.getInstance().updateLogicData("profileAvatarCircle", path);

            SharedPreferences pref = getActivity().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_PICKED_AVATAR_PATH, path);
            // apply writes in the background and exists from API 9, which is why the method
            // carries TargetApi(9); older systems fall back to the synchronous commit.
            if (com.tencent.zebra.util.Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
        Log.d(TAG, "[updatePickAvatarPath] + End");
    }

    /**
     * Reads the stored value from preferences each time rather than the static field, and gives
     * null when nothing was saved.
     */
    public String getPickAvatarPath() {
        SharedPreferences pref = getActivity().getSharedPreferences(PREFS_NAME, 0);
        return pref.getString(KEY_PICKED_AVATAR_PATH, null);
    }

    /***重置为默认的头像*/
    public void clearPickAvatarPath() {
        // Removing the key makes getPickAvatarPath and the next onCreate see null.
        SharedPreferences pref = getActivity().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_PICKED_AVATAR_PATH);
        if (com.tencent.zebra.util.Util.hasGingerbread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**保存裁剪前的临时图片路径 **/
    public void saveTempAvatarPath(String path) {
        // Updates the static field and persists it under KEY_TEMP_AVATAR_PATH; an empty or null
        // path is ignored.
        if (!TextUtils.isEmpty(path)) {
            tempAvatarPath = path;
            SharedPreferences pref = getActivity().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_TEMP_AVATAR_PATH, path);
            if (com.tencent.zebra.util.Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**获取裁剪前的临时图片路径 */
    public String getTempAvatarPath() {
        SharedPreferences pref = getActivity().getSharedPreferences(PREFS_NAME, 0);
        return pref.getString(KEY_TEMP_AVATAR_PATH, null);
    }

    /**创建拍照的intent **/
    private Intent createCaptureIntent(File outputFileUri) {
        // With EXTRA_OUTPUT the camera app writes the full-size photo to that file; without it a
        // camera app returns only a small bitmap in the result.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (outputFileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFileUri));
        }
        return intent;
    }

    /***
     * 1: 拍照获得头像 2: 并且提供在开启相机之前，获取手机中所有能拍照的app
     *
     */
    public void chooseCameraCapture() {
        // Creates and persists a temp image file path, then starts a camera chooser that writes
        // the photo there; the result arrives as REQUEST_CAMERA_CAPTURE. If the temp path cannot
        // be created, nothing starts.
        List<Intent> cameraIntents = new ArrayList<Intent>();
        try {
            // The path is saved to preferences before the camera starts, so handleCaptureBigAvatar
            // can still find it through getTempAvatarPath.
            tempAvatarPath = Util.createTempImagePath(true);
            FileLogger.error(TAG, "[chooseCameraCapture] mTempAvatarPath = " + tempAvatarPath);
            //保存到preference中去
            saveTempAvatarPath(tempAvatarPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        //1:获取到所有手机中所有的能够拍照的activity
        Intent target = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // MATCH_DEFAULT_ONLY limits the query to activities that accept implicit intents with the
        // default category.
        List<ResolveInfo> candidates = getActivity().getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);

        File outputFile = new File(tempAvatarPath);

        // A chooser is built only when the query returns more than one activity; otherwise a toast
        // is shown and no camera starts.
        if (null != candidates && candidates.size() > 1) {

            for (ResolveInfo candidate : candidates) {
                // A new intent is built for each candidate because setPackage changes it and every
                // entry must name its own package; entries from this app's own package are
                // skipped.
                final Intent iCamera = createCaptureIntent(outputFile);
                String packageName = candidate.activityInfo.packageName;
                if (packageName.equalsIgnoreCase(getActivity().getPackageName())) {
                    continue;
                }
                iCamera.setPackage(packageName);
                cameraIntents.add(iCamera);
            }
            // The first remaining intent becomes the chooser target and the rest go in
            // EXTRA_INITIAL_INTENTS. For example, candidates A, B and this app give the list [A,
            // B], so A is the target and B an extra choice.
            Intent cameraIntent = Intent.createChooser(cameraIntents.remove(0), getResources().getString(R.string.choose_takephoto_app));
            cameraIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
            startActivityForResult(cameraIntent, REQUEST_CAMERA_CAPTURE);
        } else {
            FileLogger.error(TAG, "[onItemClick] no matching intent");
            Toast.makeText(getActivity(), getResources().getString(R.string.choose_takephoto_app_noexist), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /***
     * 从系统图库中选择图片
     */
    public void chooseGalleryPick() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), REQUEST_GALLERY_PICK);
    }

    /***
     *
     * 删除一张头像
     */
    public void deleteAvatarIcon(final String path) {
        // Deletes the avatar file off the main thread, then updates the grid through mHandler.
        FileLogger.info(TAG, "[deleteAvatarIcon] + Begin, path = " + path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // AvatarFileManager receives this fragment and the path and reports whether
                // deletion succeeded.
                boolean isDeleted = AvatarFileManager.deleteAvatar(AvatarMgrFragment.this, path);
                FileLogger.info(TAG, "[deleteAvatarIcon] isDeleted =" + isDeleted);
                if (null != AvatarMgrFragment.this.mAdapter && isDeleted) {
                    // refreshPaths is posted before MSG_REFRESH_ADAPTER is sent, and the handler's
                    // queue runs them in order, so the list is reloaded before the grid redraws.
                    AvatarMgrFragment.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != AvatarMgrFragment.this.mAdapter) {
                                AvatarMgrFragment.this.mAdapter.refreshPaths();
                            }
                        }
                    });
                } 
                // The redraw message is sent even when deletion failed, which only repaints the
                // current list.
                if (null != AvatarMgrFragment.this.mHandler) {
                    AvatarMgrFragment.this.mHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
                }
            }
        }).start();
        FileLogger.info(TAG, "[deleteAvatarIcon] + End");
    }

    /*************************************************************************************/
    //相关的helper类
    private static class ViewHolder {
        /**
         * Caches the three child views of one grid cell; getView stores it as the cell's tag so a
         * reused view skips findViewById.
         */
        FrameLayout layout;
        ImageView pickedMark;
        RecyclingImageView icon;
    }

    /*************************************************************************************/
    //相关的helper类
    private class AvatarAdapter extends BaseAdapter {
        /**
         * Lists the avatar file paths from AvatarFileManager and binds them to square cells; cell
         * 0 is drawn as the add button.
         */
        private static final String TAG = "AvatarAdapter";
        private ArrayList<String> mPaths = new ArrayList<String>();
        private LayoutInflater mInflater = null;
        private AvatarMgrFragment mFragment = null;
        private AbsListView.LayoutParams mLayoutParams = null;


        /**
         * Built in onCreate after mItemSize is set, since the shared cell layout params take that
         * size; the constructor also loads the first path list.
         */
        public AvatarAdapter(AvatarMgrFragment fragment) {
            super();
            this.mFragment = fragment;
            this.mInflater = LayoutInflater.from(this.mFragment.getActivity());
            if (null == this.mLayoutParams) {
                this.mLayoutParams = new AbsListView.LayoutParams(AvatarMgrFragment.this.mItemSize, AvatarMgrFragment.this.mItemSize);
            }
             
            refreshPaths();
        }

        /**
         * Replaces mPaths with the list AvatarFileManager returns, after clearing the old one;
         * getCount and getItem then follow the new list.
         */
        public void refreshPaths() {
            if (null != mPaths) {
                mPaths.clear();
                mPaths = AvatarFileManager.getAvatarPaths();
            }
        }

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null, and both click listeners check for null before
            // using the path.
            if (position < mPaths.size()) {
                return mPaths.get(position);
            } 
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView through its ViewHolder tag, or inflates avatar_item with the
            // shared square layout params. Cell 0 gets the add button image and no picked mark;
            // other cells load their thumbnail with the picked flag.
            String path = mPaths.get(position);
            FileLogger.debug(TAG, "[getView] pos = " + position  + ", path = " + path);
            View view = convertView;
            ViewHolder holder = null;

            if (null == view) {
                //如果该view为空，则inflate出来
                if (null != this.mInflater) {
                    FileLogger.debug(TAG, "[getView] inflate avatar_item");
                    view = this.mInflater.inflate(R.layout.avatar_item, null);
                    if (null != this.mLayoutParams) {
                        view.setLayoutParams(this.mLayoutParams);
                    } else {
                        this.mLayoutParams = new AbsListView.LayoutParams(AvatarMgrFragment.this.mItemSize, AvatarMgrFragment.this.mItemSize);
                        view.setLayoutParams(this.mLayoutParams);
                    }
                    //初始化viewholder
                    holder = new ViewHolder();
                    holder.layout = (FrameLayout) view.findViewById(R.id.avatar_icon_layout);
                    holder.icon = (RecyclingImageView) view.findViewById(R.id.avatar_icon);
                    holder.pickedMark = (ImageView)view.findViewById(R.id.avatar_picked);
                    //设置holder对view的引用
                    view.setTag(holder);
                }

            } else {
                FileLogger.debug(TAG, "[getView] convertView getTag");
                //对于已经创建的view，直接通过其tag(holder)取出来使用
                holder = (ViewHolder) view.getTag();
            }

            // The picked mark is hidden here because a recycled view may have shown it for an
            // image cell.
            if (position == 0) {
                FileLogger.debug(TAG, "[getView] pos = " + position + " set default take_avatar_btn");
                if (null != holder) {
                    holder.layout.setForeground(null);
                    holder.icon.setImageResource(R.drawable.take_avatar_btn);
                    holder.pickedMark.setVisibility(View.INVISIBLE);
                }
            } else if (position < mPaths.size()) {
                // Clears the pressed overlay that onItemClick may have put on this recycled view.
                if (null != holder.layout) {
                    holder.layout.setForeground(null);
                }

                if (null != holder && null != holder.icon && null != holder.pickedMark) {
                    // The comparison ignores case and is false whenever no avatar has been picked.
                    boolean isPicked = pickAvatarPath != null &&
                            pickAvatarPath.equalsIgnoreCase(path);
                    if (null != AvatarMgrFragment.this.mAvatarLoader) {
                        // The loader fills the icon asynchronously and is also passed the mark
                        // view with the picked flag.
                        AvatarMgrFragment.this.mAvatarLoader.loadImage(path, holder.icon, holder.pickedMark, isPicked);
                    }
                }

            }
            return view;
        }
    }

    /**
     * Bottom dialog with two modes, chosen by the type argument: add (camera, gallery, cancel) and
     * delete (delete, cancel). The actions call back into the AvatarMgrFragment found by tag.
     */
    public static class AvatarDialogFragment extends DialogFragment {

        public static final int TYPE_ADD = 0;
        public static final int TYPE_DELETE = 1;

        private static final String ARG_TYPE = "type";

        /**
         * Keeps the type in the arguments bundle, which the framework restores when it recreates
         * the dialog, so onCreateDialog can always read it.
         */
        public static AvatarDialogFragment newInstance(int type) {
            AvatarDialogFragment fragment = new AvatarDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TYPE, type);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Also stores the path to delete under KEY_DEL_AVATAR_PATH so it survives dialog
         * recreation.
         */
        public static AvatarDialogFragment newDeleteInstance(int type, String delAvatarPath) {
            AvatarDialogFragment fragment = new AvatarDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TYPE, type);
            args.putString(KEY_DEL_AVATAR_PATH, delAvatarPath);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The fragment framework recreates dialog fragments through this public no-argument
         * constructor, so it must remain.
         */
        public AvatarDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The manager fragment is looked up under the tag AvatarMgrActivity; if the host added
            // it under another tag this is null, and the add buttons just dismiss.
            final AvatarMgrFragment mgrFragment = (AvatarMgrFragment) getActivity().getSupportFragmentManager().findFragmentByTag("AvatarMgrActivity");
            int type = getArguments().getInt(ARG_TYPE);
            StyleableDialog dialog = null;
            if (type == TYPE_ADD) { //如果adapter position == 0 则弹出添加头像的dialog
                dialog = new StyleableDialog(getActivity(), 258);
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_up_three_row, null);
                dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);
                Button cameraButton = (Button) view.findViewById(R.id.btn_third_row);
                Button galleryButton = (Button) view.findViewById(R.id.btn_second_row);
                Button buttonCancel = (Button) view.findViewById(R.id.btn_first_row);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismisses first and then starts the camera flow, so the dialog is not
                        // left over the chooser.
                        dismiss();
                        if (null != mgrFragment) {
                            mgrFragment.chooseCameraCapture();
                        }
                    }
                });

                galleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dismiss();
                        if (null != mgrFragment) {
                            mgrFragment.chooseGalleryPick();
                        }
                    }
                });
            } else if (type == TYPE_DELETE) { //长按头像则弹出删除头像的dialog


                // The path comes from the arguments set by newDeleteInstance, not from the
                // adapter, so it still holds after recreation.
                final String delAvatarPath = getArguments().getString(KEY_DEL_AVATAR_PATH);
                dialog = new StyleableDialog(getActivity(), 258);
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_up_two_row, null);
                dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);
                Button cancelButton = (Button) view.findViewById(R.id.btn_first_row);
                Button deleteButton = (Button) view.findViewById(R.id.btn_second_row);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dismiss();
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dismiss();
                        mgrFragment.deleteAvatarIcon(delAvatarPath);
                    }
                });
            }
            return dialog;
        }
    }

}
