/*
 * A ScrollView that reports its vertical scroll position to one listener, both during touches and
 * while scrolling continues after the finger lifts.
 */
package com.tencent.zebra.ui.guidepage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    
    // Keeps polling the scroll position after the finger is lifted until scrolling stops
    private Handler scrollHandler = new Handler(){
        public void handleMessage(Message msg) { 
            // The handler re-posts itself every 5 ms only while the position keeps changing. The
            // listener is still told on the final, unchanged poll, so it sees the resting
            // position.
            int scrollY = getScrollY();
            
            if(lastScrollY!=scrollY){
                Log.i("scro", scrollY+"");
                lastScrollY = scrollY;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5); 
            }      
            
            if(scrollListener!=null){
            	scrollListener.onScrollChanged(scrollY);
            }

        }
    };
    
    public MyScrollView(Context context) {
        this(context,null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    
    public MyScrollView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private ScrollListener scrollListener;
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
    
    private int lastScrollY;
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch event reports the current position and stores it as the baseline for
        // polling.
        if(scrollListener!=null){
        	scrollListener.onScrollChanged(lastScrollY = this.getScrollY());
        }
        switch(ev.getAction()){
        case MotionEvent.ACTION_UP:
            // Lifting the finger starts polling, since a fling keeps scrolling with no further
            // touch events.
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);  
            break;
        }
        return super.onTouchEvent(ev);
    }

    public interface ScrollListener {
        public void onScrollChanged(int scrollY);
    }
}
