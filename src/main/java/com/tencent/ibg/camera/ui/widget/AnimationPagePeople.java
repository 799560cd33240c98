/*
 * Sets the first background image and returns no sprites. No animator is assigned, so the
 * inherited start and stop calls only change the stop flag, and the page draws just its
 * background.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;

import com.tencent.mojime.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationPagePeople extends AnimationPage {

    static final int DURATION = 1000;

    int mCurrentPage = 0;

    public AnimationPagePeople(Context context) {
        super(context);
    }

    @Override
    protected List<AnimationDrawableObject> createAnimationObjects(float w, float h, float scale) {

        setBackgroundResource(R.drawable.whatsnew_bg01);

        List<AnimationDrawableObject> objects = new ArrayList<AnimationDrawableObject>();

        return objects;
    }

}
