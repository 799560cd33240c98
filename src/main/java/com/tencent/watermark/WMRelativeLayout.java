/*
 * Positions a watermark view inside a viewport whose size comes from the WatermarkShow singleton,
 * and lets the user drag it after a long press. dispatchTouchEvent passes each event to the
 * children and then to processTouchEvent2. DOWN starts a 500 ms timer that sets the shared
 * sIsScrolling flag. While that flag is set, MOVE shifts and clamps the bounds and stores the
 * offset from the base position in DataManager under sessionId. UP or CANCEL stops the timer and,
 * after a drag, saves the offset. updateLayoutParams2 turns the stored offsets into margins and
 * sets orientation and moveMode, which drags depend on; callers must set layoutPos and baseSize
 * first.
 */
package com.tencent.watermark;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.ibg.camera.animation.ItemAnimationManager;
import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.mojime.R;
import com.tencent.watermark.position.PositionCalculator;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.ui.camera.GuideAnimator;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.log.FileLogger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.util.Timer;
import java.util.TimerTask;

public class WMRelativeLayout extends RelativeLayout{
	private final static String TAG="WMRelativeLayout";
	public static int MODE_NORMAL = 0;
	public static int MODE_ROTATE_90 = 1;
	public static int MODE_ROTATE_270 = 2;
	/**
	 * Computed once, when the class loads, from the viewport width at that moment. For example, a
	 * width of 720 gives 720 * 7 / 24 = 210. Only the two rotated move modes use it.
	 */
	private static int rotatedOffset = (WatermarkShow.getInstance().mViewportW * 7 / 24);
	/**
	 * updateLayoutParams2 checks this flag before it does any work; onLockChanged sets it when the
	 * orientation or the lock state changes.
	 */
	private boolean needsUpdate = true;
	private boolean unlocked = true;
	/**
	 * Base bounds for orientation 0, stored as {left, top, width, height}. Indices 2 and 3 become
	 * the LayoutParams width and height.
	 */
	public int[] layoutPos;
	/**
	 * Passed to PositionCalculator.computeLayoutPos to get the base bounds for any orientation
	 * other than 0.
	 */
	public int[] baseSize;
	/**
	 * The effective orientation picked by updateLayoutParams2. A value of 0 selects layoutPos and
	 * offset slots 0 and 1; any other value selects computed bounds and slots 2 and 3.
	 */
	private int orientation;
	private Context context;
	private View progressView;
	/**
	 * The orientation requested in the last updateLayoutParams2 call. It decides whether the
	 * progress view is shown and whether needsUpdate is set.
	 */
	private int lastOrientation;
	private String sessionId;
	/**
	 * Recorded only on DOWN. MOVE measures dx and dy against this point in the view's own
	 * coordinates, which move each time layout() repositions the view.
	 */
	private float lastX = 0;
	private float lastY = 0;
	/**
	 * One of the MODE_* values, set by PositionCalculator.computeMoveMode at the end of
	 * updateLayoutParams2.
	 */
	private int moveMode;
	/**
	 * While this is 0, DOWN is ignored, so the long-press timer never starts and no drag can
	 * begin.
	 */
	public int touchEnabled = 0;
	/**
	 * Allowances, ordered {left, top, right, bottom}, that let the view go past each viewport edge
	 * during clamping in orientation 0. For other orientations the margins are used instead,
	 * reordered.
	 */
	public float[] paddings = {0, 0, 0, 0};
	public float[] margins = {0, 0, 0, 0};

	public WMRelativeLayout(Context context) {
		super(context);
	}

	public WMRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor sets context and sessionId. The long-press runnable, showProgress and
	 * every DataManager lookup depend on those two fields.
	 */
	public WMRelativeLayout(Context context, String sid)
	{
		super(context);
		this.context = context;
		this.sessionId = sid;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The children receive the event first. processTouchEvent2 runs regardless of their
		// result, so the view can still be dragged when a child consumes the touch.
		boolean result = super.dispatchTouchEvent(event);
		boolean handled = processTouchEvent2(event);
		return result || handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FileLogger.debug("FreeMove", "WMRelativeLayout -> onTouchEvent(null)");
		// Returns false because dragging is handled in dispatchTouchEvent.
		return false;
	}

	public boolean processTouchEvent2(MotionEvent event) {
		FileLogger.debug("FreeMove", "WMRelativeLayout -> processTouchEvent()， action = " + event.getActionMasked());

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			{
				if (this.touchEnabled == 0) {
					break;
				}
				/** if hosting activity is in photo mode, set the touching state to true */
				if (((BaseCameraActivity)this.getContext()).isPhotoMode()) {
					WatermarkShow.getInstance().sIsTouching = true;
				}
				/** schedule the long press handler to a timer which is 500ms later */
				FileLogger.debug("FreeMove", "WMRelativeLayout -> onTouchEvent(down) - " + WatermarkShow.getInstance().sIsScrolling);
				// The new timer replaces the one held by the singleton, so UP and MOVE can cancel
				// it from there.
				WatermarkShow.getInstance().sTimer = new Timer();
				WatermarkShow.getInstance().sTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						FileLogger.debug("FreeMove", "WMRelativeLayout -> onLongPress()");
						// Runs on the timer's background thread. It raises the flag that enables
						// MOVE handling here and that stops WatermarkViewPager from paging.
						WatermarkShow.getInstance().sIsScrolling = true;
						ReportInfo reportInfo = ReportInfo.create(4, 48);
						DataReport.getInstance().report(reportInfo);
						// View changes must happen on the UI thread, so they are posted to the
						// main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ViewHelper.setAlpha(WMRelativeLayout.this, 0.5f);
								GuideAnimator.hideGuide(null, context);
								PreferenceUtil.setDefaultPrefernceBoolean(context, PreferenceUtil.guideTag_move, false);
								// The handler below ignores the message contents and ends the
								// current item animation.
								handler.sendMessage(Message.obtain());
							}
						});
						BaseCameraActivity.vibrate(200);
					}
				}, 500);

				lastX = event.getX();
				lastY = event.getY();
				FileLogger.debug("FreeMove", "Rotated_down: last(" + lastX + ", " + lastY + ")");
				// Returning true claims the gesture, so the later MOVE and UP events come back to
				// this view.
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			{
				/** if hosting activity is in photo mode, set the touching state back to false */
				if (((BaseCameraActivity)this.getContext()).isPhotoMode()) {
					WatermarkShow.getInstance().sIsTouching = false;
				}

				/** long press timer is canceled */
				FileLogger.debug("FreeMove", "WMRelativeLayout -> onTouchEvent(up) - " + WatermarkShow.getInstance().sIsScrolling);
				// Cancelling here keeps a short tap from turning into a long press after the
				// finger lifts.
				if (WatermarkShow.getInstance().sTimer != null) {
					WatermarkShow.getInstance().sTimer.cancel();
					WatermarkShow.getInstance().sTimer = null;
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ViewHelper.setAlpha(WMRelativeLayout.this, 1.0f);
					}
				});

				// After a drag, re-reads the offsets, uses zeros if none are valid, and passes
				// them to saveWatermarkDist, whereas MOVE only calls setWatermarkDist. It then
				// clears the flag and refreshes the data.
				if (WatermarkShow.getInstance().sIsScrolling) {
					int[] distBuf = DataManager.getInstance().getWatermarkDist(sessionId);
					if (distBuf == null || distBuf.length != 4) {
						distBuf = new int[]{0, 0, 0, 0};
					}
					DataManager.getInstance().saveWatermarkDist(sessionId, distBuf);
					WatermarkShow.getInstance().sIsScrolling = false;
					WatermarkShow.getInstance().refreshSingleData();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				FileLogger.debug("FreeMove", "WMRelativeLayout -> onTouchEvent(move) - " + WatermarkShow.getInstance().sIsScrolling);
				// Without a long press, MOVE is not handled and the method returns false.
				if (!WatermarkShow.getInstance().sIsScrolling) {
					break;
				}

				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				double distance = Math.sqrt(dx * dx + dy * dy);
				FileLogger.debug("FreeMove", "Rotated_move: last(" + lastX + ", " + lastY + "); event(" + event.getX() + ", " + event.getY() + "); ds(" + dx + ", " + dy + ")");

				// For example, dx = 3 and dy = 4 give a distance of exactly 5, which keeps the
				// timer running; any larger step cancels it.
				if (distance > 5) {
					/** moved more than 5 pixels from the touch down point, then cancels long press timer task */
					if (WatermarkShow.getInstance().sTimer != null) {
						WatermarkShow.getInstance().sTimer.cancel();
						WatermarkShow.getInstance().sTimer = null;
					}
				}

				int[] layoutPosBuf;
				float[] paddingBuf;
				// Orientation 0 uses the stored bounds and paddings. Other orientations recompute
				// the bounds and rotate the margins so that the left slot takes margins[3].
				if (orientation == 0) {
					layoutPosBuf = layoutPos;
					paddingBuf = paddings;
				} else {
					layoutPosBuf = PositionCalculator.computeLayoutPos(baseSize, WatermarkShow.getInstance().mViewportW, WatermarkShow.getInstance().mViewportH, orientation);
					paddingBuf = new float[] {margins[3], margins[0], margins[1], margins[2]};
				}

				float left = getLeft(), right = getRight(), top = getTop(), bottom = getBottom();

				/** new left, top, right, bottom after moving dist(dx, dy) */
				float newLeft = left, newTop = top, newRight, newBottom;
				// MODE_NORMAL shifts by dx and dy. The rotated modes swap axes, scale by
				// 1.3333334f and subtract rotatedOffset. For example, in MODE_ROTATE_90 with a
				// width of 720, an offset of 210, bottom = 300 and dy = 10, newLeft = 720 -
				// 1.3333334 * 100, which is about 586.7.
				if (moveMode == MODE_NORMAL) {
					newLeft = left + dx;
					newTop = top + dy;
				} else if (moveMode == MODE_ROTATE_90) {
					newLeft = WatermarkShow.getInstance().mViewportW - (1.3333334f * (bottom + dy - rotatedOffset));
					newTop = (left + dx) * 1.3333334f;
				} else if (moveMode == MODE_ROTATE_270) {
					newLeft = 1.3333334f * (top - rotatedOffset + dy);
					newTop = WatermarkShow.getInstance().mViewportH - (1.3333334f * (right + dx));
				}

				// A stored width of 0 means the width is not known, so the right edge simply moves
				// by dx.
				if (layoutPosBuf[2] != 0) {
					newRight = newLeft + layoutPosBuf[2];
				} else {
					newRight = right + dx;
				}

				if (layoutPosBuf[3] != 0) {
					newBottom = newTop + layoutPosBuf[3];
				} else {
					newBottom = bottom + dy;
				}

				/** Section 2 : clamp bound */
				if (newLeft + paddingBuf[0] < 0) {
					/** move from outside to inside */
					newLeft = -paddingBuf[0];
					// Each clamp moves the opposite edge too, so the width stays the same. For
					// example, with paddingBuf[0] = 10 and newLeft = -30, newLeft becomes -10 and
					// newRight becomes -10 + width.
					newRight = newLeft + layoutPosBuf[2];
				}
				if (newTop + paddingBuf[1] < 0) {
					newTop = -paddingBuf[1];
					newBottom = newTop + layoutPosBuf[3];
				}
				// For example, with a viewport width of 720, paddingBuf[2] = 10, a width of 200
				// and newRight = 760, the check 750 > 720 holds, so newRight becomes 730 and
				// newLeft becomes 530.
				if ((newRight - paddingBuf[2]) > WatermarkShow.getInstance().mViewportW) {
					newRight = (WatermarkShow.getInstance().mViewportW + paddingBuf[2]);
					newLeft = newRight - layoutPosBuf[2];
				}
				if ((newBottom - paddingBuf[3]) > WatermarkShow.getInstance().mViewportH) {
					newBottom = (WatermarkShow.getInstance().mViewportH + paddingBuf[3]);
					newTop = newBottom - layoutPosBuf[3];
				}

				FileLogger.debug("FreeMove", "Move: range(" + newLeft + ", " + newTop + ", " + newRight + ", " + newBottom + ")");

				/** Section 3 : calculate and store new dist */
				int[] distBuf = DataManager.getInstance().getWatermarkDist(sessionId);
				// Starts from zeros when no valid four-slot offset is stored.
				if (distBuf == null || distBuf.length != 4) {
					FileLogger.debug("FreeMove", "No_Move: ds(" + dx + ", " + dy + "); event(" + event.getX() + ", " + event.getY() + "); last(" + lastX + ", " + lastY + ")");
					distBuf = new int[]{0, 0, 0, 0};
				}
				// Writes only the pair for the current orientation and leaves the other pair as it
				// was. For example, newLeft = 530 with a base left of 500 stores 30.
				if (orientation == 0) {
					distBuf[0] = (int)newLeft - layoutPosBuf[0];
					distBuf[1] = (int)newTop - layoutPosBuf[1];
				} else {
					distBuf[2] = (int)newLeft - layoutPosBuf[0];
					distBuf[3] = (int)newTop - layoutPosBuf[1];
				}
				DataManager.getInstance().setWatermarkDist(sessionId, distBuf);
				FileLogger.debug("FreeMove", "Move: dist(" + distBuf[0] + ", " + distBuf[1] + ", " + distBuf[2] + ", " + distBuf[3] + ")");

				/** Section 4 : lay out at the bounds computed for the move mode */
				float[] vals = PositionCalculator.computeClampedBounds((int)newLeft, (int)newTop, (int)newRight, (int)newBottom, moveMode);
				// layout() sets the bounds directly and leaves LayoutParams unchanged. The next
				// updateLayoutParams2 call rebuilds the margins from the stored offsets.
				layout((int) vals[0], (int) vals[1], (int) vals[2], (int) vals[3]);

				return true;
			}
		}
		return false;
	}

	private void showProgress() {
		// A progress view is added only when the parent has no view with the parse_progress id. In
		// that case this view is hidden.
		ViewGroup view = (ViewGroup) this.getParent();
		if (view == null) return;
		View v = view.findViewById(R.id.parse_progress);
		if (v == null) {
			setVisibility(INVISIBLE);
			if (progressView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				progressView = inflater.inflate(R.layout.parse_progress, null);
			}
			// A view can have only one parent, so the reused progress view is detached from its
			// old parent before it is added again.
			if (progressView.getParent() != null) {
				((ViewGroup)progressView.getParent()).removeView(progressView);
			}
			RelativeLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			view.addView(progressView, params);
		}
	}

	public void invalideChildren()
	{
		for (int i = 0; i < getChildCount(); i++) {
			// The cast requires every child to be a PowerImageView; only highlighted children are
			// redrawn.
			PowerImageView powerImageView = (PowerImageView)getChildAt(i);
			if (powerImageView.highlight) {
				powerImageView.invalidate();
			}
		}
	}

	public void updateLayoutParams2(int orientation, boolean unlock, int sensorOrienta) {
		// Runs before the early return, so that a change in orientation or lock state can set
		// needsUpdate.
		onLockChanged(orientation, unlock);
		if (!needsUpdate || layoutPos == null || baseSize == null) {
			FileLogger.debug(TAG, "updateLayoutParams(), returned");
			return;
		}
		FileLogger.debug(TAG, "updateLayoutParams(), sid = " + sessionId + ", orient = " + orientation + ", unlock = " + unlock + ", shotOrient = " + sensorOrienta + ", mOrientation = " + this.orientation);

		this.unlocked = unlock;
		// When unlocked, the requested orientation is used; when locked, sensorOrienta is used.
		if (unlock) {
			this.orientation = orientation;
		} else {
			this.orientation = sensorOrienta;
		}
		// Compares the requested orientation, not the effective one chosen above.
		if (lastOrientation != orientation) {
			showProgress();
		}
		lastOrientation = orientation;

		int[] dist = DataManager.getInstance().getWatermarkDist(sessionId);
		if (dist != null && dist.length == 4) {
			FileLogger.debug(TAG, "updateLayoutParams(), sid = " + sessionId + ", dist(" + dist[0] + ", " + dist[1] + ", " + dist[2] +  ", " + dist[3] + ")");
		}

		int[] layoutPosBuf, moveDist;
		int width = WatermarkShow.getInstance().mViewportW;
		int height = WatermarkShow.getInstance().mViewportH;

		// With no valid offsets, the offset is zero and a zero array is stored for later moves.
		if (dist == null || dist.length != 4) {
			layoutPosBuf = this.orientation == 0 ? layoutPos : PositionCalculator.computeLayoutPos(baseSize, WatermarkShow.getInstance().mViewportW, WatermarkShow.getInstance().mViewportH, this.orientation);
			moveDist = new int[]{0, 0};
			DataManager.getInstance().setWatermarkDist(sessionId, new int[]{0, 0, 0, 0});
		} else {
			if (this.orientation == 0) {
				layoutPosBuf = layoutPos;
				moveDist = new int[]{dist[0], dist[1]};
			} else {
				layoutPosBuf = PositionCalculator.computeLayoutPos(baseSize, WatermarkShow.getInstance().mViewportW, WatermarkShow.getInstance().mViewportH, this.orientation);
				moveDist = new int[]{dist[2], dist[3]};
			}
		}
		FileLogger.debug(TAG, "updateLayoutParams(), sid = " + sessionId + ", moveDist[0] = " + moveDist[0] + ", moveDist[1] = " + moveDist[1]);
		FileLogger.debug(TAG, "updateLayoutParams(), sid = " + sessionId + ", width = " + width + ", height = " + height);
		FileLogger.debug(TAG, "updateLayoutParams(), sid = " + sessionId + ", orient = " + this.orientation + ", layoutPos[0] = " + layoutPosBuf[0] + ", layoutPos[1] = " + layoutPosBuf[1] + ", layoutPos[2] = " + layoutPosBuf[2] + ", layoutPos[3] = " + layoutPosBuf[3]);

		ViewGroup.LayoutParams oldParams = getLayoutParams();
		FileLogger.debug(TAG, "updateLayoutParams(), sid = " + sessionId + ", size0(" + ((LayoutParams)oldParams).leftMargin + ", " + ((LayoutParams)oldParams).topMargin + ", " + ((LayoutParams)oldParams).rightMargin + ", " + ((LayoutParams)oldParams).bottomMargin + ", " + ((LayoutParams)oldParams).width + ", " + ((LayoutParams)oldParams).height + ")");



		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				layoutPosBuf[2], layoutPosBuf[3]);
		FileLogger.debug(TAG, "updateLayoutParams(), sid = " + sessionId + ", size1(" + params.leftMargin + ", " + params.topMargin + ", " + params.rightMargin + ", " + params.bottomMargin + ", " + params.width + ", " + params.height + ")");
		// Each margin is the base position plus the stored offset. For example, layoutPos {100,
		// 50, 200, 80} and offsets {30, -10, ...} in orientation 0 give margins 130 and 40.
		params.leftMargin = moveDist[0] + layoutPosBuf[0];
		params.topMargin = moveDist[1] + layoutPosBuf[1];
		// For example, with a width of 720, a left margin of 600 and a view width of 200, the
		// overflow is 80, so the right margin is -80. The left margin, the width and the right
		// margin then add up to exactly 720.
		if (params.leftMargin + layoutPosBuf[2] > width) {
			params.rightMargin = -(params.leftMargin + layoutPosBuf[2] - width);
		}
		if (params.topMargin + layoutPosBuf[3] > height) {
			params.bottomMargin = -(params.topMargin + layoutPosBuf[3] - height);
		}
		FileLogger.debug(TAG, "updateLayoutParams(), sid = " + sessionId + ", size2(" + params.leftMargin + ", " + params.topMargin + ", " + params.rightMargin + ", " + params.bottomMargin + ", " + params.width + ", " + params.height + ")");
		// Records the view's width and height from layoutPosBuf for this session.
		DataManager.getInstance().setSceneDist(sessionId, new int[] {params.width, params.height});

		setLayoutParams(params);

		// Uses the requested orientation and the lock state; the MOVE branch relies on the result.
		moveMode = PositionCalculator.computeMoveMode(this, orientation, unlock, sensorOrienta);
	}

	private void onLockChanged(int orientation, boolean unlock) {
		if ((orientation != lastOrientation)
				|| (unlocked != unlock)){
			needsUpdate = true;
		}
	}

	/**
	 * Created on the thread that constructs the view. Any message sent to it ends the current item
	 * animation.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) {
			ItemAnimationManager.getInstance(ApplicationHolder.getApplication()).endCurrent();
		}
	};
}
