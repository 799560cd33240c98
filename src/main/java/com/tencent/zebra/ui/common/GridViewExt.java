/*
 * Extends GridView to report scroll speed and to detect vertical drag gestures. As a scroll
 * listener of itself, it turns changes of the first visible item into FAST_MOVING or SLOW_MOVING
 * events, and the idle state into STOP_MOVING. Those events go to an optional MovingListener.
 * Every touch also passes through a GestureDetector, unless touch is disabled. Its listener
 * decides from the vertical drag whether to post a show-toolbar or hide-toolbar message to the
 * handler.
 */
package com.tencent.zebra.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

import com.tencent.zebra.util.Util;

public class GridViewExt extends GridView implements AbsListView.OnScrollListener {

    //用来识别竖直方向的滑动手势
    GestureListener gestureListener;

    //滑动状态改变时的回调
    private MovingListener listener;

    private GestureDetector mGestureDetector;
    private int scrollState;

    private Intent primaryIntent;
    private Intent secondaryIntent;

    private boolean touchDisabled = false;

    //显示/隐藏工具栏的消息
    private final int MSG_SHOW_TOOLBAR = 0;
    private final int MSG_HIDE_TOOLBAR = 1;

    //表示要延时时间
    private final int SHOW_DELAY_MS = 50;
    private final int HIDE_DELAY_MS = 50;

    private Handler handler;

    public GridViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Show and hide requests arrive here as delayed messages posted by showToolbar and
        // hideToolbar.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case MSG_SHOW_TOOLBAR:{
                    }break;

                    case MSG_HIDE_TOOLBAR:{
                    }break;
                }
            }
        };
        //初始化手势识别
        initGestureDetector();
        setOnScrollListener(this);
    }

    public enum MovingState{
        FAST_MOVING, SLOW_MOVING, STOP_MOVING
    }

    /**
     * 滑动快慢及停止状态的回调
     */
    public interface MovingListener{
        void onMovingStateChanged(MovingState moveState);
    }

    /**
     * 用于监听滚动条
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state produces a callback; touch scrolling and fling just store the state.
        this.scrollState = scrollState;

        switch(scrollState){
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                break;
            case SCROLL_STATE_IDLE:
                if(this.scrollState == SCROLL_STATE_IDLE ){
                    if(listener != null){
                        listener.onMovingStateChanged(MovingState.STOP_MOVING);
                    }
                }
                break;
        }
    }

    public void setMovingListener(MovingListener listener){
        this.listener = listener;
    }

    private long lastScrollTime = -1;
    private int lastFirstVisibleItem = -1;

    /**
     * 记录首个可见项的变化，用于判断滑动快慢
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first callback only sets the baseline, since there is no earlier item or time to
        // compare against.
        if(lastFirstVisibleItem < 0){
            recordScrollPosition(firstVisibleItem);
        }else{
            updateMovingState(firstVisibleItem);
        }
    }

    //首个可见项两次变化间隔超过该毫秒数视为慢速滑动
    private static final int FAST_SCROLL_THRESHOLD = 100;

    /**
     * 根据时间来确定滚动条移动的状态
     * @param firstVisibleItem
     */
    private void updateMovingState(int firstVisibleItem){
        if(lastFirstVisibleItem == firstVisibleItem){
            return;
        }
        long curTime = System.currentTimeMillis();
        // Time is measured from the last change of the first visible item, because
        // recordScrollPosition only runs when that item changes.
        long timeSpan = curTime - lastScrollTime;

        //表示移动速度很快的
        MovingState movingState = MovingState.FAST_MOVING;

        //间隔大于阈值为慢速移动，否则为快速移动
        if(timeSpan > FAST_SCROLL_THRESHOLD){
            movingState = MovingState.SLOW_MOVING;
        }

        if(listener != null){
            listener.onMovingStateChanged(movingState);
        }
        recordScrollPosition(firstVisibleItem);
    }

    private void recordScrollPosition(int firstVisibleItem){
        lastFirstVisibleItem = firstVisibleItem;
        lastScrollTime = System.currentTimeMillis();
    }

    /**
     * 计算两个触摸点之间的距离
     */
    private double distance(MotionEvent first, MotionEvent second){
        float x1 = first.getX(),
                y1 = first.getY();
        float x2 = second.getX(),
                y2 = second.getY();
        // Straight-line distance in pixels; points (0,0) and (30,40) give 50.
        double distance = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        return distance;
    }

    private void showToolbar(){
        // Both pending messages are cleared first, so of a burst of calls only the last request
        // fires, 50 ms later.
        handler.removeMessages(MSG_SHOW_TOOLBAR);
        handler.removeMessages(MSG_HIDE_TOOLBAR);
        handler.sendEmptyMessageDelayed(MSG_SHOW_TOOLBAR, SHOW_DELAY_MS);
    }

    private void hideToolbar(){
        handler.removeMessages(MSG_HIDE_TOOLBAR);
        handler.removeMessages(MSG_SHOW_TOOLBAR);
        handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, HIDE_DELAY_MS);
    }

    private void initGestureDetector(){
        gestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!touchDisabled){
            mGestureDetector.onTouchEvent(ev);
        }
        // The detector only observes the event; the grid always gets it too, so normal scrolling
        // continues.
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchDisabled(boolean disable){
        this.touchDisabled = disable;
    }

    /**
     * 根据竖直滑动手势显示或隐藏工具栏
     */
    class GestureListener implements GestureDetector.OnGestureListener{

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Ignores drags that are more horizontal than vertical or shorter than 50 px from the
            // down point, for example a drag of 30 px across and 40 px down.
            if((Math.abs(distanceX) > Math.abs(distanceY))
                    || distance(e1, e2) < 50){
                return false;
            }

            // Both the down point and the current point must lie at least 113 dp below the view's
            // top; otherwise the toolbar is shown.
            if( !(e2.getY() < Util.dip2px(getContext(), 113.0F))
                    && !(e1.getY() < Util.dip2px(getContext(),  113.0F))){
                //根据滑动方向决定显示或隐藏
                if(distanceY > 0){
                    showToolbar();
                }else{
                    hideToolbar();
                }
            }else{
                //表示上面的bar显示出来
                showToolbar();
            }
            // Returns false so the gesture is never treated as consumed.
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }
    }

}
