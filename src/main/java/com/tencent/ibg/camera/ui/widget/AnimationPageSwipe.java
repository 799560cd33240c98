/*
 * Builds a looping tutorial scene in which the photo inside a framed picture slides left and the
 * next of three images slides in from the right. createAnimationObjects lays out the frame and
 * caption, adds two clipped photo sprites, and builds one set that moves both sprites 450 design
 * units in 1000 ms. The set's start listener picks the image pair from mCurrentPage, returns both
 * sprites to their starting x and advances the counter. Its end listener restarts the set after a
 * 500 ms delay until the page is stopped.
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

public class AnimationPageSwipe extends AnimationPage {

    static final int DURATION = 1000;

    /**
     * Counts started slides and selects the image pair. It is read during the superclass
     * constructor while still 0, and its initializer then assigns 0 again.
     */
    int mCurrentPage = 0;

    public AnimationPageSwipe(Context context) {
        super(context);
    }

    @Override
    protected List<AnimationDrawableObject> createAnimationObjects(float w, float h, float scale) {

        setBackgroundResource(R.drawable.whatsnew_bg01);

        List<AnimationDrawableObject> objects = new ArrayList<AnimationDrawableObject>();

        Drawable drawablePage = getContext().getResources().getDrawable(R.drawable.whatsnew_pic01);
        Drawable drawableGuide = getContext().getResources().getDrawable(R.drawable.guide_word01);
        Drawable[] drawablePhoto = {
                getContext().getResources().getDrawable(R.drawable.insta0101),
                getContext().getResources().getDrawable(R.drawable.insta0102),
                getContext().getResources().getDrawable(R.drawable.insta0103) };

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

        // Initial images are indices 0 and 1; the start listener reassigns both at each start.
        final AnimationDrawableObject showPhoto = new AnimationDrawableObject().setDrawable(
                drawablePhoto[mCurrentPage])
                .setX(ix)
                .setY(iy)
                .setWidth(450f * scale)
                .setHeight(602f * scale)
                .setClipRect(rect);
        objects.add(showPhoto);
        final AnimationDrawableObject hidePhoto = new AnimationDrawableObject().setDrawable(
                drawablePhoto[mCurrentPage + 1])
                .setX(ix)
                .setY(iy)
                .setWidth(450f * scale)
                .setHeight(602f * scale)
                .setClipRect(rect);
        objects.add(hidePhoto);

        // showX is the frame origin. showX2 is one photo width to the right, past the clip's right
        // edge at ix plus 443 design units, so the incoming photo stays hidden until it moves.
        final float showX = ix;
        final float showX2 = ix + 450f * scale;
        showPhoto.setX(showX);
        hidePhoto.setX(showX2);
        // the shown photo slides out to the left while the next one slides in from the right
        mAnimator = createPlayTogether(
                createMoveXAnimator(showPhoto, DURATION, showX, showX - 450f * scale),
                createMoveXAnimator(hidePhoto, DURATION, showX2, showX));

        mAnimator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The modulo cycles the pair: counter 0 gives images 0 and 1, 1 gives 1 and 2, 2
                // gives 2 and 0, and 3 gives 0 and 1 again.
                showPhoto.setDrawable(drawablePhoto[mCurrentPage % drawablePhoto.length]);
                hidePhoto.setDrawable(drawablePhoto[(mCurrentPage + 1) % drawablePhoto.length]);
                // Resetting x returns both sprites to their starting positions before the next
                // slide.
                showPhoto.setX(showX);
                hidePhoto.setX(showX2);
                mCurrentPage++;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator != null && !isStop()) {
                    // Half-second pause between slides. The delay stays on the set, so a later
                    // startAnimation call also waits 500 ms.
                    mAnimator.setStartDelay(500);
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
