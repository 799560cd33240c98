/*
 * Adds a pull-down header to a list. The layout named by the first styleable attribute is
 * inflated, wrapped in a LinearLayout and added as the list header. After the first layout that
 * gives the header a height, a negative top margin equal to that height hides it. While it is
 * hidden, vertical drags move the margin by the finger distance. On release, a HeaderAnimator
 * posted on animation frames eases the margin back to zero with an overshoot, after which drags no
 * longer move the header. Every margin change goes through setHeaderPadding, which keeps
 * headerPadding equal to the margin it sets.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.mojime.res.Styleable;
import com.tencent.zebra.foundation.widget.pullrefresh.internal.ViewCompat;

public class PullableListView extends ListView {
    /**
     * Once the margin exceeds 300 px, drag distance is divided by this, so pulling further takes
     * 1.7 times the finger travel.
     */
    private static final float DRAG_DAMPING = 1.7f;
    private static final float OVERSHOOT_TENSION = 1.5f;
    private static final int ANIMATION_DURATION = 350;
    private static final String TAG = PullableListView.class.getSimpleName();

    /**
     * state stays null until the layout listener hides the header, so touches before then go
     * straight to the list.
     */
    private enum State { STATE_NO_HEADER, STATE_STATIC_HEADER }
    private State state;
    private Context context;

    private boolean hasHeader;
    private ViewGroup headerView;
    private LinearLayout headerContainer;
    /**
     * Zero doubles as the marker for no earlier sample in the current gesture.
     */
    private float lastTouchY;

    /**
     * Current top margin of headerView in pixels; it is negative while the header sits above the
     * list.
     */
    private int headerPadding;
    private int headerHeight;

    private HeaderAnimator headerAnimator;
    private Interpolator interpolator; // animation interpolator

    public PullableListView(Context context) {
        this(context, null);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Index 0 of the styleable array is read as a layout resource. A value of 0 means none,
        // and then no header is built and touches pass through unchanged.
        TypedArray ta = this.context.obtainStyledAttributes(attrs, Styleable.PullableListView, defStyle, 0);
        final int resId = ta.getResourceId(0, 0);
        ta.recycle();

        if (resId != 0) {
            //add header view
            this.headerContainer = new LinearLayout(this.context);
            // The layout is inflated without a parent and then given explicit LinearLayout params,
            // so setHeaderPadding can cast them to MarginLayoutParams.
            this.headerView = (ViewGroup) LayoutInflater.from(this.context).inflate(resId, null);

            headerContainer.addView(headerView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            addHeaderView(headerContainer); //add to header
            //获取加载完layout之后,header的高度;new HeaderLayoutListener()自定义的监听器
            headerView.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener());
            hasHeader = true;
        } else {
            hasHeader = false;
        }
    }

    /**
     * Moves the header by setting its top margin and is only reached when headerView exists.
     * Example: top = -120 on a 120 px header places it wholly above the list.
     */
    private void setHeaderPadding(int top) {
        headerPadding = top;
        MarginLayoutParams params = (MarginLayoutParams) headerView.getLayoutParams();
        Log.d(TAG, "headerHeight:" + headerView.getHeight());
        params.setMargins(0, top, 0, 0);
        headerView.setLayoutParams(params);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling runs only while the header is hidden; in every case the event still
        // reaches the list's own handling below.
        if (state == State.STATE_NO_HEADER && hasHeader) {

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    // A previous release animation is cancelled so that two runners never write
                    // the margin at once.
                    if (headerAnimator != null) {
                        headerAnimator.stop();
                    }
                    if (this.interpolator == null) {
                        //动画的插值器
                        this.interpolator = new OvershootInterpolator(OVERSHOOT_TENSION);
                    }
                    // Animates from wherever the drag left the margin to 0. The interpolator must
                    // be set first, because HeaderAnimator copies the outer field in its
                    // constructor.
                    headerAnimator = new HeaderAnimator(headerPadding, 0, ANIMATION_DURATION, new OnAnimationEndListener() {
                        @Override public void onAnimationEnd() {
                            setHeaderPadding(0);
                            state = State.STATE_STATIC_HEADER;
                        }
                    });

                    post(headerAnimator);

                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentTouchY = ev.getY();
                    // The first move of a gesture only records the position, since there is no
                    // earlier sample to measure from.
                    if (lastTouchY == 0) {
                        lastTouchY = currentTouchY;
                        return super.onTouchEvent(ev);
                    }

                    float dy = currentTouchY - lastTouchY; //move distance
                    Log.d(TAG, "onScroll,dy:" + dy + "|headerPadding:" + headerPadding + "|HeaderHeight:" + headerView.getHeight());
                    // Damping example: margin 320 and dy 17 give 10 px of movement, so the margin
                    // becomes 330.
                    if (headerPadding > 300) {
                        dy = dy / DRAG_DAMPING;
                    }

                    // Clamped below at minus the header height, so dragging up can't push it past
                    // fully hidden. Example: margin -120, height 120 and dy -30 stay at -120,
                    // while dy 50 gives -70.
                    int newHeaderPadding = Math.max(Math.round(headerPadding + dy), -headerView.getHeight());
                    Log.v(TAG, "new dy:" + dy + "|new header padding:" + newHeaderPadding);
                    setHeaderPadding(newHeaderPadding);
                    Log.d(TAG, "c y:" + ev.getY() + "|p y:" + lastTouchY);
                    lastTouchY = currentTouchY;
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    public ViewGroup getHeaderView() {
        return headerView;
    }

    //continuously fetch header animation values, and refresh header padding
    final class HeaderAnimator implements Runnable {
        private final int startPadding;
        private final int endPadding;
        private final Interpolator interpolator;
        private final long duration; // ms
        private final OnAnimationEndListener endCallback;

        /**
         * -1 marks the first run, which only records the start time and sets no margin.
         */
        private long startTime = -1;
        /**
         * Starts at -1 so the end test fails on the first run even when start and end are both 0;
         * a release at margin 0 therefore ends on the second run.
         */
        private int currentPadding = -1;
        private boolean running = true;

        public HeaderAnimator(int start, int end, long duration, OnAnimationEndListener listener) {
            this.startPadding = start;
            this.endPadding = end;
            this.interpolator = PullableListView.this.interpolator;
            this.duration = duration;
            this.endCallback = listener;
        }

        @Override public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time is scaled to 0..1000. Example: duration 350 and 175 ms elapsed give
                // 500, i.e. fraction 0.5; start 200 and end 0 then give padding 200 minus
                // round(200 times the interpolated value).
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int delta = startPadding - endPadding;
                final int offset = Math.round(delta * interpolator.getInterpolation(normalizedTime / 1000f));
                currentPadding = startPadding - offset;
                setHeaderPadding(currentPadding);
            }
            // Reposts each frame until the rounded padding equals the end value, at the latest
            // when the fraction reaches 1. The overshoot can carry the padding past the end value
            // before then.
            if (running && endPadding != currentPadding) {
                ViewCompat.postOnAnimation(PullableListView.this, this);
            } else {
                if (endCallback != null) {
                    endCallback.onAnimationEnd();
                }
            }
        }

        /**
         * Removes pending posts and blocks reposting; stop itself does not invoke the end
         * callback.
         */
        public void stop() {
            running = false;
            PullableListView.this.removeCallbacks(this);
        }
    }

    //listen to header height layout finish
    private class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            int height = headerView.getHeight();
            // The header is hidden only once it has a real height. The listener stays registered
            // until a layout gives the header a non-zero height.
            if (height > 0) {
                headerHeight = height;
                if (headerHeight > 0) {
                    setHeaderPadding(-headerHeight);
                    state = State.STATE_NO_HEADER;
                    requestLayout();
                }
            }
            Log.d(TAG, "Header init height:" + headerHeight);
            if (height <= 0) {
                return;
            }

            // removeOnGlobalLayoutListener exists only from JELLY_BEAN on, so older releases use
            // the deprecated name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    interface OnAnimationEndListener {
        /** Called when animation ends. */
        void onAnimationEnd();
    }
}
