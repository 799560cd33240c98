/*
 * Paging that lets an optional extra view group claim touches first: each intercept and touch
 * event is offered to that view, and the pager's own handling runs only when the view returns
 * false.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.support.v4.view.ZebraViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class AnimationViewPager extends ZebraViewPager {

    /**
     * Set through setInterceptView. Null means there is no extra view, so the pager behaves
     * exactly like its base class.
     */
    private ViewGroup interceptView;

    public AnimationViewPager(Context context) {
        super(context);
    }

    public AnimationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptView(ViewGroup vg) {
        interceptView = vg;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptView != null) {
            if (interceptView.onInterceptTouchEvent(ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (interceptView != null) {
            if (interceptView.onTouchEvent(ev)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
