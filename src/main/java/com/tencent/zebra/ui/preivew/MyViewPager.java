/*
 * ViewPager whose swiping can be switched off: while paging is disabled it neither intercepts nor
 * handles touch events, so drags go to child views or stay unhandled.
 */
package com.tencent.zebra.ui.preivew;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves as a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean pagingEnabled=true;
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 禁止翻页时不拦截事件, 使 vp 不能滑动
        if(this.pagingEnabled){
            return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false reports the event as not consumed.
        if(this.pagingEnabled){
            return super.onTouchEvent(ev);
        }else{
            return false;
        }    }

    public void setPagingEnabled(boolean enabled){
        pagingEnabled = enabled;
    }
}
