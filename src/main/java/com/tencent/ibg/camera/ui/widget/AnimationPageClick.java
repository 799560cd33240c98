/*
 * Builds a looping tutorial scene in which a hand sprite taps points on a framed picture, and each
 * tap cross-fades the photo shown inside it. createAnimationObjects lays out the frame, a caption
 * graphic below it, two stacked clipped photo sprites and the hand. It then chains a move and a
 * fade for each of four tap points into one sequential animator stored in mAnimator. Step
 * listeners swap the hand between its normal and pressed images and toggle the images the two
 * photos hold; the outer listener resets the sprites at each cycle start and restarts the chain
 * until the page is stopped.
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

public class AnimationPageClick extends AnimationPage {

    /**
     * This field has no initializer, so the value set during the superclass constructor survives
     * construction.
     */
    AnimationDrawableObject mHand;

    public AnimationPageClick(Context context) {
        super(context);
    }

    @Override
    protected List<AnimationDrawableObject> createAnimationObjects(float w, float h, float scale) {

        setBackgroundResource(R.drawable.whatsnew_bg02);

        List<AnimationDrawableObject> objects = new ArrayList<AnimationDrawableObject>();

        Drawable drawablePage = getContext().getResources().getDrawable(R.drawable.whatsnew_pic02);
        final Drawable drawablePhoto1 = getContext().getResources().getDrawable(
                R.drawable.insta0201);
        final Drawable drawablePhoto2 = getContext().getResources().getDrawable(
                R.drawable.insta0204);
        final Drawable drawablePhoto3 = getContext().getResources().getDrawable(
                R.drawable.insta0202);
        final Drawable drawablePhoto4 = getContext().getResources().getDrawable(
                R.drawable.insta0203);
        final Drawable drawableClickNormal = getContext().getResources()
                .getDrawable(R.drawable.whatsnew_hand01);
        final Drawable drawableClickPress = getContext().getResources()
                .getDrawable(R.drawable.whatsnew_hand02);
        Drawable drawableGuide = getContext().getResources().getDrawable(R.drawable.guide_word02);

        float iw = 460f * scale;
        float ih = 614f * scale;
        float ix = (w - iw) / 2;
        // Centers the frame, the 100-unit gap and the caption's intrinsic height as one block. For
        // example, h=1280, scale=1 and a caption 80 high give iy=(1280-614-80-100)/2=243.
        float iy = (h - ih - drawableGuide.getIntrinsicHeight() - 100f * scale) / 2;
        // Insets the frame by 11, 9, 17 and 20 design units (left, top, right, bottom), so the
        // photos are cut to the area inside the frame.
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
        // The caption spans the width minus 132 design units, and its height keeps the aspect
        // ratio. For example, a 600x100 image with w=720 and scale=1 becomes 588 wide and 98 high.
        float gfh = gh * gfw / gw;
        objects.add(new AnimationDrawableObject().setDrawable(drawableGuide)
                .setX((w - gfw) / 2)
                .setY(ih + iy + 100f * scale)
                .setWidth(gfw)
                .setHeight(gfh));

        // This is the base photo. Its drawable alternates between drawablePhoto1 and
        // drawablePhoto2 at the end of each fade-in step.
        final AnimationDrawableObject photo1 = new AnimationDrawableObject().setDrawable(
                drawablePhoto1)
                .setX(ix)
                .setY(iy)
                .setWidth(450f * scale)
                .setHeight(602f * scale)
                .setClipRect(rect);
        objects.add(photo1);
        // The overlay photo is drawn above photo1 with the same clip. The cycle start sets its
        // alpha to 0, so it appears only through the fades.
        final AnimationDrawableObject photo2 = new AnimationDrawableObject().setDrawable(
                drawablePhoto3)
                .setX(ix)
                .setY(iy)
                .setWidth(450f * scale)
                .setHeight(602f * scale)
                .setClipRect(rect);
        objects.add(photo2);

        float hw = drawableClickNormal.getIntrinsicWidth();
        float hh = drawableClickNormal.getIntrinsicHeight();
        // Rest point: the hand image centered on design point (400, 550) inside the frame.
        float hx = 400f * scale + ix - hw / 2;
        float hy = 550f * scale + iy - hh / 2;

        // Tap targets are centered the same way as the rest point. The third pair repeats the
        // first.
        float hlx1 = 235f * scale + ix - hw / 2;
        float hly1 = 400f * scale + iy - hh / 2;
        float hlx2 = 325f * scale + ix - hw / 2;
        float hly2 = 250f * scale + iy - hh / 2;

        float hlx3 = 235f * scale + ix - hw / 2;
        float hly3 = 400f * scale + iy - hh / 2;
        float hlx4 = 325f * scale + ix - hw / 2;
        float hly4 = 435f * scale + iy - hh / 2;

        // x/y pairs of the points the hand taps, in order
        float[] positions = {
                hlx1, hly1, hlx2, hly2, hlx3, hly3, hlx4, hly4
        };

        mHand = new AnimationDrawableObject().setDrawable(drawableClickNormal)
                .setX(hx)
                .setY(hy)
                .setWidth(hw)
                .setHeight(hh);
        objects.add(mHand);

        List<Animator> animators = new ArrayList<Animator>();
        final int length = positions.length;
        // Four iterations, one per x/y pair. The indices stay below length, so the modulo never
        // wraps; for example, i=2 reads positions[4] and positions[5].
        for (int i = 0; i < positions.length / 2; i++) {
            float x2 = positions[(i * 2) % length];
            float y2 = positions[(i * 2 + 1) % length];
            // Each move starts from the rest point, so the hand jumps back there before heading to
            // the next target.
            Animator move = createMoveAnimator(mHand, 1000L, hx, hy, x2, y2);
            move.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Shows the pressed hand once it reaches the target; the fade step that
                    // follows restores the normal image.
                    mHand.setDrawable(drawableClickPress);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animators.add(move);

            // even taps fade the overlay photo in, odd taps fade it out
            if (i % 2 == 0) {
                // Fade-in step: photo2 appears over photo1 while the hand fades out.
                Animator show = createPlayTogether(
                        createAlphaAnimator(photo2, 1000L, 0, 255),
                        createAlphaAnimator(mHand, 1000L, 255, 0)
                        );
                show.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Trace of one cycle. Start: photo1=drawablePhoto1, photo2=drawablePhoto3
                        // at alpha 0. i=0 fades photo2 in, then photo1 becomes drawablePhoto2. i=1
                        // switches photo2 to drawablePhoto4 and fades it out. i=2 fades it back
                        // in, then photo1 returns to drawablePhoto1. i=3 switches photo2 to
                        // drawablePhoto3 and fades it out.
                        photo1.setDrawable(photo1.getDrawable() == drawablePhoto2 ? drawablePhoto1
                                : drawablePhoto2);
                        mHand.setDrawable(drawableClickNormal);
                        // Restores full opacity after the hand's fade, ready for the next move.
                        mHand.setAlpha(255);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                animators.add(show);
            } else {
                Animator hide = createPlayTogether(
                        createAlphaAnimator(photo2, 1000L, 255, 0),
                        createAlphaAnimator(mHand, 1000L, 255, 0)
                        );
                // Fade-out step: swaps photo2's image as the step starts, then fades photo2 out to
                // reveal photo1 while the hand fades out.
                hide.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        photo2.setDrawable(photo2.getDrawable() == drawablePhoto3 ? drawablePhoto4 : drawablePhoto3);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mHand.setDrawable(drawableClickNormal);
                        mHand.setAlpha(255);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                animators.add(hide);
            }

        }

        // Runs eight 1000 ms steps (move, fade-in, move, fade-out, twice), so one cycle lasts 8
        // seconds.
        mAnimator = createPlaySequentially(animators);
        mAnimator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the sprites at each cycle start, so the image toggles always begin from
                // the same state.
                photo2.setDrawable(drawablePhoto3);
                photo2.setAlpha(0);
                photo1.setDrawable(drawablePhoto1);
                mHand.setDrawable(drawableClickNormal);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Loops until stopAnimation sets the flag. A cancel also ends here, and the flag
                // check then blocks the restart.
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
