/*
 * A View that paints a list of sprites in order and redraws whenever one of its animators ticks.
 * The constructor measures the display, derives a scale from a 720-pixel design width and asks
 * createAnimationObjects for the sprites; subclasses override that method to build sprites and
 * assign mAnimator. startAnimation, startAnimationDelayed and stopAnimation toggle mAnimatorStop,
 * which looping subclass listeners read through isStop(). The create* helpers wrap ObjectAnimator
 * and AnimatorSet and register the page as update listener on each property animator they build,
 * so every frame triggers invalidate().
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnimationPage extends View implements AnimatorUpdateListener {

    /**
     * Sprites in paint order: later entries draw over earlier ones.
     */
    public List<AnimationDrawableObject> mObjects;

    /**
     * Stays true until a start call. Subclass end listeners check it through isStop() before
     * restarting their loop.
     */
    protected boolean mAnimatorStop = true;
    /**
     * Subclasses assign this inside createAnimationObjects. While it is null, the start and stop
     * calls only change the flag.
     */
    protected Animator mAnimator = null;

    public AnimationPage(Context context) {
        super(context);
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        // Maps the 720-pixel design width onto the screen. A 1080-pixel-wide display gives 1.5, so
        // a 460-unit design width becomes 690 pixels.
        float scale = width / 720f;
        // This runs while the View constructor is still executing, before subclass field
        // initializers. A subclass field that has an initializer is overwritten after this call
        // returns.
        mObjects = createAnimationObjects(width, height, scale);
    }

    public void startAnimation() {
        mAnimatorStop = false;
        // Does nothing to an animator that is already running, so a repeated call does not restart
        // it mid-cycle; the flag is still cleared.
        if (mAnimator != null && !mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    public void startAnimationDelayed(long delay) {
        mAnimatorStop = false;
        if (mAnimator != null && !mAnimator.isRunning()) {
            // The delay stays set on the animator, so later start calls also wait unless they
            // reset it.
            mAnimator.setStartDelay(delay);
            mAnimator.start();
        }
    }

    public void stopAnimation() {
        // The flag is set before cancel because cancel also fires onAnimationEnd. Subclass end
        // listeners restart the loop unless isStop() returns true.
        mAnimatorStop = true;
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    public boolean isStop() {
        return mAnimatorStop;
    }

    /**
     * The default gives an empty list and assigns no animator, so the page paints only its
     * background.
     */
    protected List<AnimationDrawableObject> createAnimationObjects(float width, float height,
            float scale) {

        List<AnimationDrawableObject> objects = new ArrayList<AnimationDrawableObject>();

        return objects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guards against a subclass that returns null instead of a list.
        if (mObjects != null) {
            for (AnimationDrawableObject object : mObjects) {
                object.draw(canvas);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    public AnimatorSet createPlayTogether(Animator... items) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(items);
        return set;
    }

    public AnimatorSet createPlayTogether(Collection<Animator> items) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(items);
        return set;
    }

    public AnimatorSet createPlaySequentially(Animator... items) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(items);
        return set;
    }

    public AnimatorSet createPlaySequentially(List<Animator> items) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(items);
        return set;
    }

    /**
     * X-only moves pass 0 for both y values and both alphas, so createMoveAnimator builds only the
     * x animator.
     */
    public AnimatorSet createMoveXAnimator(AnimationDrawableObject object, long duration,
            float from, float to) {
        return createMoveAnimator(object, duration, from, 0, to, 0, 0, 0, null);
    }

    public AnimatorSet createMoveXAnimator(AnimationDrawableObject object, long duration,
            float from, float to, int fromAlpha, int toAlpha) {
        return createMoveAnimator(object, duration, from, 0, to, 0, fromAlpha, toAlpha, null);
    }

    public AnimatorSet createMoveXAnimator(AnimationDrawableObject object, long duration,
            float from, float to, int fromAlpha, int toAlpha, AnimatorListener listener) {
        return createMoveAnimator(object, duration, from, 0, to, 0, fromAlpha, toAlpha, listener);
    }

    /**
     * Y-only moves pass 0 for both x values, so createMoveAnimator skips the x animator.
     */
    public AnimatorSet createMoveYAnimator(AnimationDrawableObject object, long duration,
            float from, float to) {
        return createMoveAnimator(object, duration, 0, from, 0, to, 0, 0, null);
    }

    public AnimatorSet createMoveYAnimator(AnimationDrawableObject object, long duration,
            float from, float to, int fromAlpha, int toAlpha) {
        return createMoveAnimator(object, duration, 0, from, 0, to, fromAlpha, toAlpha, null);
    }

    public AnimatorSet createMoveYAnimator(AnimationDrawableObject object, long duration,
            float from, float to, int fromAlpha, int toAlpha, AnimatorListener listener) {
        return createMoveAnimator(object, duration, 0, from, 0, to, fromAlpha, toAlpha, listener);
    }

    public AnimatorSet createMoveAnimator(AnimationDrawableObject object, long duration, float fromX, float fromY, float toX,
            float toY) {
        return createMoveAnimator(object, duration, fromX, fromY, toX, toY, 0, 0, null);
    }

    public AnimatorSet createMoveAnimator(AnimationDrawableObject object, long duration, float fromX, float fromY, float toX,
            float toY, int fromAlpha, int toAlpha) {
        return createMoveAnimator(object, duration, fromX, fromY, toX, toY, fromAlpha, toAlpha,
                null);
    }

    public AnimatorSet createMoveAnimator(AnimationDrawableObject object, long duration, float fromX, float fromY, float toX,
            float toY, int fromAlpha, int toAlpha, AnimatorListener listener) {
        // Each property whose from and to values differ gets its own animator, and all of them run
        // in one set for the same duration.
        Collection<Animator> animators = new ArrayList<Animator>();
        // Equal pairs are skipped, so passing 0 and 0 for alpha leaves alpha untouched. If all
        // three pairs match, the set has no children.
        if (fromX != toX) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, "x", fromX, toX).setDuration(duration);
            objectAnimator.addUpdateListener(this);
            animators.add(objectAnimator);
        }

        if (fromY != toY) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, "y", fromY, toY).setDuration(duration);
            objectAnimator.addUpdateListener(this);
            animators.add(objectAnimator);
        }

        if (fromAlpha != toAlpha) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(object, "alpha", fromAlpha, toAlpha).setDuration(duration);
            objectAnimator.addUpdateListener(this);
            animators.add(objectAnimator);
        }

        AnimatorSet set = new AnimatorSet();
        // The listener is attached to the set, so it fires once for the whole move rather than
        // once per property.
        if (listener != null) {
            set.addListener(listener);
        }
        set.playTogether(animators);
        return set;
    }

    /**
     * Returns the bare ObjectAnimator rather than a set, so a caller can give it its own start
     * delay, as AnimationPageMove does.
     */
    public Animator createAlphaAnimator(AnimationDrawableObject object, long duration, int fromAlpha, int toAlpha) {
        ObjectAnimator animator = ObjectAnimator.ofInt(object, "alpha", fromAlpha, toAlpha).setDuration(duration);
        animator.addUpdateListener(this);
        return animator;
    }

}
