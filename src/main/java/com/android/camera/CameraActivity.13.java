package com.android.camera;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.gallery.common.OrientationUtils;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.watermark.PhotoBitmapUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.data.preset.LocalPreData;
import com.tencent.zebra.util.log.FileLogger;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {

    private View controlView;
    private Context context;
    private static final String TAG = "CameraActivity";
    public static final int EVENT_80000 = 80000;
    public static WaterMarkScrollerView waterMarkScroller;
    public static final int REQUEST_CODE = 102;
    public static final int CAMERA_STATE_2 = 2;
    public static final int CODE_SECOND = 80002;
    public static final int CODE_THIRD = 80009;
    public WaterMarkListViewNineOld waterMarkListOld;
    private RelativeLayout guideLayout;
    private WaterMarkListView waterMarkListView;
    private WaterMarkBtnSwitch waterMarkSwitch;
    int displayRotation;
    private Bitmap rotatedBitmap = null;
    /**
     * -1 means no tilt has been rounded yet.
     */
    private int lastOrientation = -1;
    private int orientationCompensation = 0;
    public int displayRotation2 = 0;
    private boolean tapFlag = false;

    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            //引导层显示时不处理方向变化
            if (guideLayout.getChildCount() > 0) {
                return;
            }
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                // Drops a queued 80005 so an older reading is not applied once the tilt can no
                // longer be read.
                messageHandler.removeMessages(80005);
                return;
            }
            // Only tilts in [0, 45) or [225, 360) are acted on; readings from 45 up to 225 post
            // nothing and keep the last compensation.
            if ((orientation >= 0 && orientation < 45) || (orientation >= 225 && orientation < 360)) {
                lastOrientation = OrientationUtils.roundOrientation(orientation, lastOrientation);
                // The rounded tilt plus the display rotation, wrapped to [0, 360): a rounded 270
                // on a display turned 90 gives (270 + 90) % 360 = 0.
                int tmp = (lastOrientation + Util.getDisplayRotation(CameraActivity.this)) % 360;

                if (orientationCompensation != tmp) {
                    orientationCompensation = tmp;
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = 80005;
                // The message carries the raw tilt, not the rounded value held in lastOrientation.
                msg.arg1 = orientation;
                msg.sendToTarget();
            }
        }
    }

    class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            FileLogger.debug(TAG, "OnCameraGestureListener -> onScroll()");
            boolean bRet = false;
            // While the watermark view is scrolling, the gesture is refused without cancelling its
            // timer.
            if (WatermarkShow.getInstance().sIsScrolling) {
                FileLogger.debug(TAG, "OnCameraGestureListener -> onScroll(isLongClickModule) - " + WatermarkShow.getInstance().sIsScrolling);
            } else {
                WatermarkShow.getInstance().cancelTimer();
                bRet = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return bRet;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            FileLogger.debug(TAG, "OnCameraGestureListener -> onFling()");
            boolean bRet = false;

            if (WatermarkShow.getInstance().sIsScrolling) {
                FileLogger.debug(TAG, "OnCameraGestureListener -> onFling(isLongClickModule) - " + WatermarkShow.getInstance().sIsScrolling);
            } else {
                WatermarkShow.getInstance().cancelTimer();
                // The bottom band is the viewport height minus the filter strip height, so with a
                // viewport of 1000 and a strip of 150 any press below 850 is left to the strip.
                if (waterMarkScroller != null && waterMarkScroller.getVisibility() == View.VISIBLE && e1.getY() > WatermarkShow.getInstance().mViewportH - getResources().getDimension(com.tencent.mojime.R.dimen.imagefilter_height)) {
                    //快速滑动时，如果水印条已显示且按下位置落在水印条区域内，则直接返回
                    return true;
                }
                if (WatermarkDataManager.getInstance().isLastWatermark()) {
                    FileLogger.debug(TAG, "OnCameraGestureListener -> onFling(isLast)");
                    //最后一个水印模版时，向后滑动展开水印列表
                    if ((CameraActivity.this.displayRotation % 180) == 0 && velocityX < 0
                            || (CameraActivity.this.displayRotation % 180) == 90 && velocityY < 0) {
                        Log.d("camera_dev", "-------" + e1.getY() + "--------" + e2.getY());
                        if (waterMarkScroller != null && waterMarkScroller.getVisibility() == View.VISIBLE && e1.getY() > WatermarkShow.getInstance().mViewportH - getResources().getDimension(com.tencent.mojime.R.dimen.imagefilter_height)) {
                            //快速滑动时，如果水印条已显示且按下位置落在水印条区域内，则直接返回
                            return true;
                        }
                        if (PreferenceUtil.getDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_watermark)) {
                            if (guideLayout != null && context != null) {
                                positionWatermarkGuide();
                            }
                        }
                        AppLog.debug("watermark_dev", "isLastWatermarkNow && velocityX < 0");
                        // The controls are raised first so the list raised next ends up above
                        // them.
                        controlView.bringToFront();
                        // The newer list is preferred; the older one is tried only when the newer
                        // one is null or already showing. If neither expands, the fling falls
                        // through and is still consumed.
                        if (waterMarkListView != null && waterMarkListView.getVisibility() != View.VISIBLE) {
                            waterMarkListView.bringToFront();
                            // The switch tag must be set, since its string picks the category to
                            // select.
                            waterMarkListView.selectIndex(LocalPreData.findCategoryIndex(waterMarkSwitch.getTag().toString()));
                            dismissDialogs();
                            waterMarkListView.expand();
                            return true;
                        } else if (waterMarkListOld != null && waterMarkListOld.getVisibility() != View.VISIBLE) {

                            waterMarkListOld.bringToFront();
                            waterMarkListOld.setSelectedIndex(LocalPreData.findCategoryIndex(waterMarkSwitch.getTag().toString()));
                            dismissDialogs();
                            waterMarkListOld.playExpandAnimation();
                            return true;
                        }
                    }
                } else {
                    FileLogger.debug(TAG, "OnCameraGestureListener -> onFling(notLast)");
                    Rect localRect = new Rect();
                    if (waterMarkScroller != null) {
                        waterMarkScroller.getHitRect(localRect);
                        // A fling that starts outside the scroller's hit rect hides the scroller.
                        if ((e1 != null) && (!localRect.contains((int) e1.getRawX(), (int) e1.getRawY())) && (waterMarkScroller.getVisibility() != View.GONE)) {
                            waterMarkScroller.setVisibility(View.GONE);
                        }
                    }
                }
                if (isPhotoModeActive()) {
                    WatermarkShow.getInstance().sIsTouching = false;
                }
                // Every fling not blocked by scrolling is reported as handled.
                bRet = true;
            }
            return bRet;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapUp()");
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapConfirmed()");
            // The flag is one-shot: one confirmed tap after it is set flips with true, then it
            // resets.
            if (CameraActivity.this.tapFlag) {
                FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==true)");
                setGesturesFlipStatus(true);
                CameraActivity.this.tapFlag = false;
            } else {
                FileLogger.debug(TAG, "OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==false)");
                setGesturesFlipStatus(false);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a broadcast that finds a connection can close the dialog.
            if (!com.tencent.zebra.util.Util.hasNetworkConnection(CameraActivity.this.context)) {
                return;
            }


            // Only a dialog that is showing is dismissed and released; a hidden one keeps its
            // reference.
            if (CameraActivity.this.networkDialog != null) {
                if (CameraActivity.this.networkDialog.isShowing()) {
                    CameraActivity.this.networkDialog.dismiss();
                    CameraActivity.this.networkDialog = null;
                }
            }

        }
    }

    class RotateBitmapTask extends AsyncTask<Object, Object, Bitmap> {
        Bitmap input;
        ImageView output;

        public RotateBitmapTask(Bitmap bitmap, ImageView image) {
            input = bitmap;
            output = image;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return rotateBitmap(params);
        }

        protected Bitmap rotateBitmap(Object... params) {
            if (input == null) {
                return null;
            }
            // The first parameter must be a non-null Float holding the rotation in degrees.
            float degree = (Float) params[0];
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            Bitmap source = input;
            // The task owns the input: the source is recycled after the transform, so the caller
            // must not reuse it, and input then refers to the rotated result.
            input = PhotoBitmapUtil
                    .transformBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix);
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
            return input;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showRotatedBitmap(bitmap);
        }

        /**
         * A null result leaves the view and rotatedBitmap unchanged.
         */
        protected void showRotatedBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                rotatedBitmap = bitmap;
                output.setImageBitmap(rotatedBitmap);
            }
        }

    }

}
