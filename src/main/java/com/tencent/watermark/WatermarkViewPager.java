package com.tencent.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.utils.DirectionalViewPager;
import com.tencent.zebra.util.log.FileLogger;

/**
 * A DirectionalViewPager that stops intercepting and handling touches while the WatermarkShow
 * singleton's sIsScrolling flag is set. WMRelativeLayout sets that flag after a long press and
 * clears it on release. Returning false from onInterceptTouchEvent lets the drag reach the
 * watermark view instead of becoming a page swipe. When the flag is clear, both methods defer to
 * DirectionalViewPager.
 */
public class WatermarkViewPager extends DirectionalViewPager {
	public WatermarkViewPager(Context context) {
	 super(context);
	 }
	 
	public WatermarkViewPager(Context context, AttributeSet attrs) {
	 super(context, attrs);
	 }
	 
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent event) {
		 FileLogger.debug("FreeMove", "WatermarkViewPager -> onInterceptTouchEvent(null)");
	 if (WatermarkShow.getInstance().sIsScrolling) {
		 FileLogger.debug("FreeMove", "WatermarkViewPager -> onInterceptTouchEvent(isLongClickModule) - " + WatermarkShow.getInstance().sIsScrolling);
		 return false;
	 }
	 return super.onInterceptTouchEvent(event);
	 }
	 
	 @Override
	 	public boolean onTouchEvent(MotionEvent event)
	 	{
		 FileLogger.debug("FreeMove", "WatermarkViewPager -> onTouchEvent(null)");
	 if (WatermarkShow.getInstance().sIsScrolling) {
		 FileLogger.debug("FreeMove", "WatermarkViewPager -> onTouchEvent(isLongClickModule) - " + WatermarkShow.getInstance().sIsScrolling);
		 return false;
	 }
	 return super.onTouchEvent(event);
	 }
}
