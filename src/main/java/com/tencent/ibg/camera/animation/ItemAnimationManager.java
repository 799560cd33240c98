/*
 * Builds looping wobble animations for the enabled PowerImageView children of a watermark layout
 * and plays each watermark's animation only once, ever, by recording played ids in private
 * SharedPreferences. createRotationAnimators must run for a sid before startAnimation, because
 * start and end only act on sets already stored in animatorSets. startAnimation starts the
 * requested set and ends any other set that is running. The shared instance keeps the Context from
 * its first creation.
 */
package com.tencent.ibg.camera.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.watermark.WaterMarkNode;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.PowerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ItemAnimationManager {
    /**
     * Persistent store of played flags, keyed by sid, so the once-only rule survives restarts.
     */
    public SharedPreferences preferences;
    private final String preferencesName = "animator_pres";
    public ArrayList<WaterMarkNode> effects = new ArrayList<WaterMarkNode>();
    public HashMap<String, View> viewsByKey = new HashMap<String, View>();
    /**
     * One AnimatorSet per sid; createRotationAnimators fills it, and the start and end methods
     * read it.
     */
    public HashMap<String, AnimatorSet> animatorSets = new HashMap<String, AnimatorSet>();
    private Context context;

    /**
     * Lazily creates the single instance without synchronization; a Context passed on later calls
     * is ignored.
     */
    public static ItemAnimationManager getInstance(Context cxt) {
        if (instance == null) {
            instance = new ItemAnimationManager(cxt);
        }
        return instance;
    }


    public static ItemAnimationManager instance = null;

    private ItemAnimationManager(Context cxt) {
        preferences = cxt.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.context = cxt;
    }

    /**
     * A sid that was never marked reads as false, so it is still allowed to play.
     */
    public boolean isPlayed(String sid) {
        return preferences.getBoolean(sid, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before startAnimation returns.
     */
    public void markPlayed(String sid) {
        preferences.edit().putBoolean(sid, true).commit();
    }

    /**
     * Already-played sids get no set at all, so later start and end calls find nothing for them.
     */
    public void createRotationAnimators(RelativeLayout layout, String sid) {
        if (isPlayed(sid)) {
            return;
        }
        // Scale factor against a 320-wide reference viewport; for example, a 640 viewport gives 2.
        float relativity = WatermarkShow.getInstance().mViewportW / 320.0f;
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<Animator>();
        Random generator = new Random(System.currentTimeMillis());
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof PowerImageView && ((PowerImageView)child).enabled) {
                PowerImageView powerImageView = (PowerImageView) child;
                // Items almost as wide as the viewport are not wobbled
                if (WatermarkShow.getInstance().mViewportW - powerImageView.getLayoutParams().width < 10) {
                    continue;
                }
                // For a 640 viewport, relativity is 2; a 100-wide child gives 100*(4/640)=0.625
                // and a 200-wide child gives 1.25.
                float rotationStep = powerImageView.getWidth() * (2.0f * relativity / WatermarkShow.getInstance().mViewportW);
                float rotation1;
                float rotation2;
                // A step above 0.8 makes the first swing negative. The 200-wide child swings to
                // -2.75 then 2.75, and the 100-wide child swings to 3.375 then -3.375.
                if (rotationStep > 0.8f) {
                    rotation1 = -4.0f + rotationStep;
                    rotation2 = 4.0f - rotationStep;
                } else {
                    rotation1 = 4.0f - rotationStep;
                    rotation2 = -4.0f + rotationStep;
                }

                final int durationRange = 200;
                int baseDuration = 800;
                // Each child gets a random duration from 800 to 999 ms, so items drift out of
                // step.
                int duration = generator.nextInt(durationRange) + baseDuration;
                // Keyframes swing out, back to zero, the other way and back, with endless reversed
                // repeats.
                ObjectAnimator animator = ObjectAnimator.ofFloat(child, "rotation", 0f, rotation1, 0f, rotation2, 0f).setDuration(duration);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animatorList.add(animator);
            }
        }
        // If no child qualifies, the set is stored empty.
        animatorSet.playTogether(animatorList);
        // Replaces any set built earlier for the same sid.
        animatorSets.put(sid, animatorSet);
    }

    public void endCurrent() {
        String current = WatermarkDataManager.getInstance().getCurrentSid();
        endAnimation(current);
    }

    /**
     * Ends the matching set only if it has been started; a sid with no stored set does nothing.
     */
    public void endAnimation(String sid) {
        for (Map.Entry<String, AnimatorSet> entry : animatorSets.entrySet()) {
            if (entry.getKey().equals(sid)) {
                AnimatorSet set = entry.getValue();
                if (set.isStarted()) {
                    set.end();
                }
            }
        }
    }

    /**
     * The requested set starts only if its sid is unplayed and is marked played right away, so
     * later calls never restart it. Every other running set is ended, so at most one new animation
     * begins per call.
     */
    public void startAnimation(String sid) {
        for (Map.Entry<String, AnimatorSet> entry : animatorSets.entrySet()) {
            if (entry.getKey().equals(sid)) {
                AnimatorSet set = entry.getValue();
                if (!isPlayed(sid)) {
                    set.start();
                    markPlayed(sid);
                }
            } else {
                AnimatorSet set = entry.getValue();
                if (set.isRunning()) {
                    set.end();
                }
            }
        }
    }

    public void startCurrent() {
        String current = WatermarkDataManager.getInstance().getCurrentSid();
        startAnimation(current);
    }
}
