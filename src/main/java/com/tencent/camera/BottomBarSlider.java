/*
 * Moves a bottom bar between shown and hidden while a cover layout fades in or out; the host
 * supplies both views and is told when the bar is hidden. animateSlide picks its direction from
 * barVisible, starts the bar scroll and the cover fade together, then flips barVisible so the next
 * call reverses. SmoothScroller is a stepped alternative that moves the bar's translationY through
 * the main-looper handler. The scrolling flag is shared between the scroller and isIdle.
 */
package com.tencent.camera;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tencent.mojime.R;

public class BottomBarSlider {
    
    private static final int DIRECTION_UP = 0;
    private static final int DIRECTION_DOWN = 1;
    private static final String TAG = "SlideHelper";
    
    /**
     * Host supplying the cover and bar views; setCallback must run before animateSlide or any
     * scroller run, since both dereference it.
     */
    private BottomBarHost   callback;
    private SmoothScroller  scroller = new SmoothScroller();
    private static int      DRAG_THRESHOLD = 20;
    private int             direction;
    private int             maxFlingVelocity = 2000;
    private View            touchView;
    private View            slideView;
    /**
     * Bound to the looper of the thread that constructs the slider, so scroller steps run on that
     * thread.
     */
    private Handler         handler = new Handler();
    /**
     * Set by startScroll2 and cleared when the scroller clamps to its target; isIdle reads it.
     */
    private boolean         scrolling = false;
    private float           offset = 0;
    /**
     * Starts true and is flipped by each animateSlide call, so it tells which way the next call
     * moves the bar.
     */
    private boolean         barVisible = true;
    private float           touchStartX;
    private float           touchStartY;
    private Activity        activity;
    private boolean         dragging;
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    
    public interface BottomBarHost {
        View getCoverLayout();
        View getBottomBar();
        void onSlideReset();
        void onSlideHidden();
        void onSlideShow();
        void onSlideUpdate();
    }
    
    /**
     * A module driven by the slider: it supplies the bar views and hears how a slide ends.
     */
    public interface Listener {
        View getBottomBarView();
        View getBottomBarContent();
        void onSlideCancel();
        void onSlideFinish();
        void onSlideBack();
        void onSlideStop();
        void onSlideCapture();
        void onSlideStateChanged(int event, int oldValue);
    }
    
    public BottomBarSlider(Activity activity) {
        this.activity = activity;
    }
    
    public void setCallback(BottomBarHost callback) {
        this.callback = callback;
    }
    
    /**
     * Consumes no events: always returns false, so touches pass on to other handlers.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    };
    
    /**
     * The copy comes from the MotionEvent pool, so the caller owns it and should recycle it.
     */
    private MotionEvent cancelEvent(MotionEvent event) {
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        return cancelEvent;
    }
    
    /**
     * check slide movement
     */
    private boolean canSlide(float offset)
    {
        // Returns false while offset lies strictly between zero and the slide view's height in the
        // current direction; e.g. with direction up and height 100, offset -30 gives false, while
        // -100 or 0 gives true.
        if (direction == DIRECTION_UP && offset < 0 && offset > -slideView.getHeight()) {
            return false;
        }
        if (direction == DIRECTION_DOWN && offset > 0 && offset < slideView.getHeight()) {
            return false;
        }
        return true;
    }
    
    private float getEventY(MotionEvent event) {
        return event.getY();
    }
    
    private float getEventX(MotionEvent event) {
        return event.getX();
    }
    
    private float getViewScrollX(View view) {
        return view.getScrollX();
    }
    
    private float getViewScrollY(View view) {
        return view.getScrollY();
    }
    
    /**
     * When the bar is visible, scrolls it by height and fades the cover in; otherwise scrolls it
     * back by -height and fades the cover out. The bar view must be a BottomBarWrap or the cast
     * throws ClassCastException.
     */
    public void animateSlide(int height)
    {
        // The cover is shown first in both branches, so the fade-out has something to animate and
        // the fade-in is seen from its start.
        callback.getCoverLayout().setVisibility(View.VISIBLE);
        if (barVisible) {
            ((BottomBarWrap)callback.getBottomBar()).startScroll(0, 0, 0, height, 200);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the fade-in, the cover stays visible and its image is set to 255, full
                    // opacity on the 0 to 255 scale, so it stays opaque once the animation ends.
                    callback.getCoverLayout().setVisibility(View.VISIBLE);
                    ImageView image = (ImageView)callback.getCoverLayout().findViewById(R.id.cover_view);
                    image.setAlpha(255);
                }
            });
            alphaAnimation.setDuration(200);
            callback.getCoverLayout().startAnimation(alphaAnimation);
        }
        else {
            ((BottomBarWrap)callback.getBottomBar()).startScroll(0, height, 0, - height, 200);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only after the fade-out ends is the cover removed from layout and the host
                    // told the bar is hidden.
                    callback.getCoverLayout().setVisibility(View.GONE);
                    callback.onSlideHidden();
                }
            });
            alphaAnimation.setDuration(200);
            callback.getCoverLayout().startAnimation(alphaAnimation);
        }
        // Flipped at once rather than when the animation ends, so a second call during the 200 ms
        // animations already takes the opposite branch.
        barVisible = !barVisible;
    }
    
    
    /**
     * Schedule the scroller.
     */
    private void scheduleScroll(int delayMillis)
    {
        handler.postDelayed(scroller, delayMillis);
    }
    
    /**
     * Moves the bar's translationY from start to target in steps of one fifth of the distance;
     * startScroll2 sets the state and scheduleScroll must then post the first run.
     */
    class SmoothScroller implements Runnable {
        int start;
        int target;
        int step;
        int current;
        int scrollDirection; // -1 or 1

        public void startScroll2(int start, int target) {
            scrolling = true;
            this.start = start;
            this.target = target;
            // Integer division: start 0 and target 100 give step 20; start 0 and target -50 give
            // -10.
            this.step = (target - start) / 5;
            this.current = this.start;
            this.scrollDirection = target > start ? 1 : -1;
        }

        @Override
        public void run() {
            if (scrolling) {
                current += step;
                // Multiplying by scrollDirection lets one comparison catch overshoot either way.
                // From 0 to 100 in steps of 20, current reaches 100, which is not greater, so one
                // more run goes to 120 and is clamped to 100.
                if (current * scrollDirection > target * scrollDirection) {
                    current = target;
                    scrolling = false;
                    callback.getBottomBar().setTranslationY(current);
                } else {
                	callback.getBottomBar().setTranslationY(current);
                    // Reposts only while short of the target; the clamping branch ends the chain.
                    scheduleScroll(10); // call again
                }

            }
        }

    }
    
    /**
     * No drag and no scroll under way.
     */
    public boolean isIdle() {
        return !dragging && !scrolling;
    }
    
    public boolean isBarVisible() {
        return barVisible;
    }
}
