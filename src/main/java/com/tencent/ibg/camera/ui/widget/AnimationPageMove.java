/*
 * Builds a looping tutorial scene in which a hand sprite presses a framed photo and drags it up
 * and to the right. createAnimationObjects lays out the frame, caption, one clipped photo and the
 * hand, then chains three steps into mAnimator. First the hand fades in while moving from rest to
 * the drag start. Next, hand and photo move together by the same offset. Last, the hand fades out
 * while returning to rest. Step listeners swap hand images, dim the photo during the drag and
 * return it to the frame origin before each approach; the outer listener restarts the chain until
 * stopped.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.tencent.mojime.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationPageMove extends AnimationPage {

    /**
     * These fields are set inside createAnimationObjects during the superclass constructor. They
     * have no initializers, so their values survive construction.
     */
    AnimationDrawableObject mHand;
    Drawable drawableClickNormal;
    Drawable drawableClickPress;

    /**
     * A drag lasts 3000 ms, and the approach and return take half that each, so one cycle is 6000
     * ms.
     */
    static final int DURATION = 3000;

    public AnimationPageMove(Context context) {
        super(context);
    }

    @Override
    protected List<AnimationDrawableObject> createAnimationObjects(float w, float h, float scale) {

        setBackgroundResource(R.drawable.whatsnew_bg03);

        List<AnimationDrawableObject> objects = new ArrayList<AnimationDrawableObject>();

        Drawable drawablePage = getContext().getResources().getDrawable(R.drawable.whatsnew_pic03);
        final Drawable drawablePhoto = getContext().getResources().getDrawable(R.drawable.insta03);
        drawableClickNormal = getContext().getResources().getDrawable(R.drawable.whatsnew_hand01);
        drawableClickPress = getContext().getResources().getDrawable(R.drawable.whatsnew_hand02);
        Drawable drawableGuide = getContext().getResources().getDrawable(R.drawable.guide_word03);

        float iw = 460f * scale;
        float ih = 614f * scale;
        float ix = (w - iw) / 2;
        float iy = (h - ih - drawableGuide.getIntrinsicHeight() - 100f * scale) / 2;

        Rect rect = new Rect((int) (11f * scale + ix), (int) (9f * scale + iy),
                (int) (iw + ix - 17f * scale), (int) (ih + iy - 20f * scale));

        objects.add(new AnimationDrawableObject().setDrawable(drawablePage)
                .setX(ix)
                .setY(iy)
                .setWidth(iw)
                .setHeight(ih));

        float gw = drawableGuide.getIntrinsicWidth();
        float gh = drawableGuide.getIntrinsicHeight();
        float gfw = w - 132f * scale;
        float gfh = gh * gfw / gw;
        objects.add(new AnimationDrawableObject().setDrawable(drawableGuide)
                .setX((w - gfw) / 2)
                .setY(ih + iy + 100f * scale)
                .setWidth(gfw)
                .setHeight(gfh));

        final AnimationDrawableObject photo = new AnimationDrawableObject().setDrawable(
                drawablePhoto)
                .setX(ix)
                .setY(iy)
                .setWidth(450f * scale)
                .setHeight(602f * scale)
                .setClipRect(rect);
        objects.add(photo);

        float hw = drawableClickNormal.getIntrinsicWidth();
        float hh = drawableClickNormal.getIntrinsicHeight();
        float hx = 400f * scale + ix - hw / 2;
        // Rest point: the hand centered on design point (400, 600).
        float hy = 600f * scale + iy - hh / 2;
        // Drag starts at design point (150, 500) and ends at (230, 100), centered the same way.
        float hlx = 150f * scale + ix - hw / 2;
        float hly = 500f * scale + iy - hh / 2;
        float hrx = 230f * scale + ix - hw / 2;
        float hry = 100f * scale + iy - hh / 2;

        mHand = new AnimationDrawableObject().setDrawable(drawableClickNormal)
                .setX(hx)
                .setY(hy)
                .setWidth(hw)
                .setHeight(hh);
        objects.add(mHand);

        // the hand drags the photo along with it
        Animator animatorHandAnimator1 = createPlayTogether(
                createMoveAnimator(mHand, DURATION, hlx, hly, hrx, hry),
                createMoveAnimator(photo, DURATION, ix, iy, ix + hrx - hlx, iy + hry - hly));
        // The photo moves by the hand's offset of (80, -400) design units, so at scale 1 it ends
        // 80 pixels right and 400 up. For the drag, the hand shows pressed and the photo drops to
        // alpha 153 (60% of 255); both are restored at the end.
        animatorHandAnimator1.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mHand.setDrawable(drawableClickPress);
                photo.setAlpha(153);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHand.setDrawable(drawableClickNormal);
                photo.setAlpha(255);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Return step: the hand moves back to rest over 1500 ms. The fade waits 750 ms and then
        // runs 750 ms, so it reaches alpha 0 as the hand arrives.
        Animator animatorHandAnimator2 = createMoveAnimator(mHand, DURATION / 2, hrx, hry, hx, hy);
        Animator animatorHandAnimator3 = createAlphaAnimator(mHand, DURATION / 4, 255, 0);
        animatorHandAnimator3.setStartDelay(DURATION / 4);
        Animator animatorHandAnimatorMove1 = createPlayTogether(animatorHandAnimator3,
                animatorHandAnimator2);

        // Approach step: the hand fades in during the first 750 ms of its 1500 ms move to the drag
        // start.
        Animator animatorHandAnimator4 = createMoveAnimator(mHand, DURATION / 2, hx, hy, hlx, hly);
        Animator animatorHandAnimator5 = createAlphaAnimator(mHand, DURATION / 4, 0, 255);
        Animator animatorHandAnimatorMove2 = createPlayTogether(animatorHandAnimator5,
                animatorHandAnimator4);

        animatorHandAnimatorMove2.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Puts the photo back at the frame origin, undoing the previous drag, before the
                // hand arrives.
                photo.setX(ix).setY(iy);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Order: approach, drag, return.
        mAnimator = createPlaySequentially(animatorHandAnimatorMove2,
                animatorHandAnimator1,
                animatorHandAnimatorMove1);
        mAnimator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Loops until stopAnimation sets the flag, which also stops a cancel from
                // restarting the chain.
                if (mAnimator != null && !isStop()) {
                    mAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        return objects;
    }

}
