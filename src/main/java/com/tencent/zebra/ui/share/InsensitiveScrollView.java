/*
 * Intercepts a touch gesture from its children only when the base ScrollView would intercept it
 * and the gesture detector also reports a scroll whose vertical distance is larger than its
 * horizontal distance. Mostly horizontal drags therefore stay with the child views.
 */
package com.tencent.zebra.ui.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InsensitiveScrollView extends ScrollView {
    private GestureDetector gestureDetector;

    public InsensitiveScrollView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());

    }

    public InsensitiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev)
                && gestureDetector.onTouchEvent(ev);
    }

    class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Compares the distances of this one move step, not the whole drag. For example,
            // distanceX 10 and distanceY 4 gives false, so the step is not intercepted.
            return (Math.abs(distanceY) > Math
                    .abs(distanceX));
        }
    }
}
