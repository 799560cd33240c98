/*
 * Builds and runs on-screen guide animations inside a RelativeLayout the caller supplies. Each
 * show method makes the layout visible and adds new ImageViews to it. Every one except showMask
 * starts animations that repeat or restart themselves through listeners, so they keep running
 * until removed. stopGuideAnimation is the shared teardown: it clears and removes the layout's
 * children, keeps any child tagged "1" unless told to remove all, and hides the layout once it is
 * empty. The static guideLayout remembers the first layout given to the arrow or hand guides, so
 * teardown also works when passed null. Sizes in the hand guides come from a 320-wide design
 * scaled to the viewport width.
 */
package com.tencent.zebra.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.mojime.R;
import com.tencent.watermark.WatermarkShow;

public class GuideAnimator {
	/**
	 * Remembers the layout from the first showArrowGuide, showHandGuide or showHandGuideLandscape
	 * call and is not replaced after that; stopGuideAnimation uses it when it is given a null
	 * layout.
	 */
	static RelativeLayout guideLayout;
	/**
	 * Set true only by showHandGuide, and set back to false by stopGuideAnimation whenever it
	 * finds a layout, even if it removes nothing.
	 */
	public static boolean animating = false;
				
	/**
	 * Shows a fixed arrow and a guide image that loops: it fades in over 1000 ms, slides left by
	 * the arrow's width from 1000 to 2500 ms, fades out from 2500 to 3500 ms, then starts again.
	 * It runs until stopGuideAnimation clears and removes the view.
	 */
	public static void showArrowGuide(RelativeLayout layout, Context context) {
		if(guideLayout == null){
			guideLayout = layout;
		}
		layout.setVisibility(View.VISIBLE);
				
		ImageView topLeftGuideArrow = new ImageView(context);
		topLeftGuideArrow.setImageResource(R.drawable.arrow1);		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		topLeftGuideArrow.setLayoutParams(param);
		// Both views are centered, and bottom padding on a wrap-content view makes it taller below
		// the image, so the image moves up by half the padding; e.g. a 100 px bar and a 40 px-high
		// arrow give 120 px of padding and a 60 px lift.
		topLeftGuideArrow.setPadding(0, 0, 0, WatermarkShow.getInstance().mBottomBarHeight + topLeftGuideArrow.getDrawable().getIntrinsicHeight() / 2);
		layout.addView(topLeftGuideArrow);

		final ImageView topLeftGuide = new ImageView(context);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		param2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		topLeftGuide.setImageResource(R.drawable.topleft_guide);
		topLeftGuide.setLayoutParams(param2);
		
		// Left padding pushes the guide image right of center; e.g. an arrow 40 px wide and a
		// guide 30 px wide give 20 + 60 + 10 = 90 px. The bottom padding is the bar height less
		// half of each image's height.
		int left = topLeftGuideArrow.getDrawable().getIntrinsicWidth() / 2 + topLeftGuide.getDrawable().getIntrinsicWidth() * 2 + 10;
		int top = WatermarkShow.getInstance().mBottomBarHeight - topLeftGuideArrow.getDrawable().getIntrinsicHeight() / 2 - topLeftGuide.getDrawable().getIntrinsicHeight() / 2;

		topLeftGuide.setPadding(left, 0, 0, top);
		layout.addView(topLeftGuide);
		
		// false lets each child keep its own interpolator; the three children share one 3500 ms
		// timeline set by their start offsets.
		final AnimationSet animationSet = new AnimationSet(false);
		AlphaAnimation a = new AlphaAnimation(0, 1);
		a.setDuration(1000);
		
		TranslateAnimation ta = new TranslateAnimation(0, -topLeftGuideArrow.getDrawable().getIntrinsicWidth(), 0, 0);
		ta.setStartOffset(1000);
		ta.setDuration(1500);

		AlphaAnimation a2 = new AlphaAnimation(1, 0);
		a2.setStartOffset(2500);
		a2.setDuration(1000);
		
		animationSet.addAnimation(a);
		animationSet.addAnimation(ta);
		animationSet.addAnimation(a2);
		animationSet.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				topLeftGuide.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is hidden for the moment before the set restarts, and onAnimationStart
				// shows it again, so the guide loops with no end.
				topLeftGuide.setVisibility(View.GONE);
				topLeftGuide.startAnimation(animationSet);
			}
		});
		topLeftGuide.startAnimation(animationSet);
	}

	/**
	 * Hand gesture guide: a press dot grows, then a half-transparent hand and the guide image
	 * slide together by the same offset, and the cycle repeats. A true topleftGuide picks the
	 * portrait values; false picks the landscape ones and uses a rotated hand bitmap.
	 */
	public static void showHandGuide(RelativeLayout layout, Context context, int leftMargin, int topMargin, boolean topleftGuide){
		animating = true;
		if(guideLayout == null){
			guideLayout = layout;
		}
		// Design values are for a 320 px-wide viewport: a 640 px viewport gives rate 2.0, so the
		// portrait offsetX is 160 × 2 = 320 px. getDimension already returns pixels, and the
		// result is multiplied by rate on top of that.
		float rate = WatermarkShow.getInstance().mViewportW / 320.0f;
		int offsetX = (int) ((topleftGuide ? 160 : 50) * rate);
		int offsetY = (int) (context.getResources().getDimension(topleftGuide ? R.dimen.guide_watermark_hand_top : R.dimen.guide_watermark_hand_top_land) * rate);

		layout.setVisibility(View.VISIBLE);
		
		final ImageView moveHandView = new ImageView(context);
		// The hand sits inside a full-size wrapper so that its alpha can be set on the wrapper
		// through ViewHelper: 0 until the first press ends, then 0.5.
		final RelativeLayout moveHandGroup = new RelativeLayout(context);
		moveHandGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		moveHandGroup.addView(moveHandView);
		
		if(topleftGuide){
			moveHandView.setBackgroundResource(R.drawable.move_guide_watermark);	
		} else {
			// Landscape uses a rotated copy of the same hand bitmap; the cast requires that
			// drawable to be a BitmapDrawable.
			Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.move_guide_watermark)).getBitmap();
			Matrix matrix = new Matrix(); 	//实例化矩阵
	        matrix.setScale((float) 1.5, (float) 1.5);	//设置比例
			matrix.setRotate(90);	//设置旋转角度
			
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
			moveHandView.setImageBitmap(bitmap2);
		}
		
		ViewHelper.setAlpha(moveHandGroup, 0f);
		moveHandView.setVisibility(View.INVISIBLE);
		// The hand box is 172×82 design units in portrait and 88×180 in landscape, each side
		// scaled by rate.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				(int) ((topleftGuide ? 172 : 88) * rate), 
				(int) ((topleftGuide ? 82 : 180) * rate));
		param.setMargins((int) context.getResources().getDimension(topleftGuide ? R.dimen.guide_watermark_move_x : R.dimen.guide_watermark_move_x_land),
				(int) context.getResources().getDimension(topleftGuide ? R.dimen.guide_watermark_move_y : R.dimen.guide_watermark_move_y_land), 
				0, 0);
		moveHandView.setLayoutParams(param);
		layout.addView(moveHandGroup);

		final ImageView pressHandView = new ImageView(context);
		// The press dot's layout box is only 1×1 px; the scale animation below enlarges it up to
		// 50 times around its center, so it seems to grow from a point.
		param = new RelativeLayout.LayoutParams(
				1, 
				1);
		pressHandView.setImageResource(R.drawable.hand_press_dot);
		// The dot is placed relative to the guide image's padded corner: portrait adds 3 and 12
		// design units, landscape adds 35 and 0.
		param.setMargins(offsetX + (int) ((topleftGuide ? 3 : 35) * rate), offsetY + (int) ((topleftGuide ? 12 * rate : 0)), 0, 0);
		pressHandView.setLayoutParams(param);
		layout.addView(pressHandView);
		
		final ImageView topLeftGuide = new ImageView(context);
		param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topLeftGuide.setImageResource(topleftGuide ? R.drawable.topleft_guide : R.drawable.righttop_guide);
		topLeftGuide.setLayoutParams(param);
		// Padding, not margins, moves the wrap-content guide image to (offsetX, offsetY) from the
		// layout's top-left corner.
		topLeftGuide.setPadding(offsetX, offsetY, 0, 0);
		layout.addView(topLeftGuide);
		
		
		// Portrait moves the hand right and up by (40, −200); landscape moves it right and down by
		// (130, 85). Both are multiplied by rate.
		int xDelta = (topleftGuide ? 40 : 130);
		int yDelta = (topleftGuide ? -200 : 85);
		
		final TranslateAnimation moveAnimation = new TranslateAnimation(
				0, xDelta * rate,
				0, yDelta * rate);
		moveAnimation.setStartOffset(0);
		moveAnimation.setDuration(2000);
		
		// The scale starts at 1200 ms and ends at 2700 ms; its end hands over from the dot to the
		// moving hand.
		final ScaleAnimation scale = new ScaleAnimation(0, 50, 0, 50, 0.5f, 0.5f);     
		scale.setStartOffset(1200);
		scale.setDuration(1500);
		scale.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		
			@Override
			public void onAnimationEnd(Animation animation) {
				pressHandView.setVisibility(View.INVISIBLE);
				moveHandView.setVisibility(View.VISIBLE);
				ViewHelper.setAlpha(moveHandGroup, 0.5f);
				// moveAnimation has no offset, so the hand moves from about 2700 to 4700 ms, in
				// step with moveAnimation2 on the guide image.
				moveHandView.startAnimation(moveAnimation);
			}
		});
		pressHandView.startAnimation(scale);
		
		
		final TranslateAnimation moveAnimation2 = new TranslateAnimation(
				0, xDelta * rate,
				0, yDelta * rate);
		// The 2700 ms offset matches the end of the scale, so the guide image travels beside the
		// hand by the same delta over the same 2000 ms.
		moveAnimation2.setStartOffset(2700);
		moveAnimation2.setDuration(2000);
		moveAnimation2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				moveHandView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		
			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarting this together with the scale makes the whole press-and-move cycle
				// loop; the start offsets apply again on each start.
				topLeftGuide.startAnimation(moveAnimation2);
				moveHandView.setVisibility(View.INVISIBLE);
				pressHandView.startAnimation(scale);
			}
		});
		topLeftGuide.startAnimation(moveAnimation2);
		
		AlphaAnimation alpha = new AlphaAnimation(0.5f, 0.5f);
		moveHandView.setAnimation(alpha);
	}
	
	/**
	 * Runs the same sequence as showHandGuide with topleftGuide false, but does not set animating.
	 */
	public static void showHandGuideLandscape(RelativeLayout layout, Context context, int leftMargin, int topMargin){
		if(guideLayout == null){
			guideLayout = layout;
		}
		float rate = WatermarkShow.getInstance().mViewportW / 320.0f;
		int offsetX = (int) (50 * rate);
		int offsetY = (int) (context.getResources().getDimension(R.dimen.guide_watermark_hand_top_land) * rate);

		layout.setVisibility(View.VISIBLE);
		
		final ImageView moveHandView = new ImageView(context);
		final RelativeLayout moveHandGroup = new RelativeLayout(context);
		moveHandGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		moveHandGroup.addView(moveHandView);
		
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.move_guide_watermark)).getBitmap();
		Matrix matrix = new Matrix(); 	//实例化矩阵
        matrix.setScale((float) 1.5, (float) 1.5);	//设置比例
		matrix.setRotate(90);	//设置旋转角度
		
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		moveHandView.setImageBitmap(bitmap2);
		
		ViewHelper.setAlpha(moveHandGroup, 0f);
		moveHandView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				(int) (88 * rate), 
				(int) (180 * rate));
		param.setMargins((int) context.getResources().getDimension(R.dimen.guide_watermark_move_x_land),
				(int) context.getResources().getDimension(R.dimen.guide_watermark_move_y_land), 
				0, 0);
		moveHandView.setLayoutParams(param);
		layout.addView(moveHandGroup);

		final ImageView pressHandView = new ImageView(context);
		param = new RelativeLayout.LayoutParams(
				1, 
				1);
		pressHandView.setImageResource(R.drawable.hand_press_dot);
		param.setMargins(offsetX + (int) (35 * rate), offsetY, 0, 0);
		pressHandView.setLayoutParams(param);
		layout.addView(pressHandView);
		
		final ImageView topLeftGuide = new ImageView(context);
		param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topLeftGuide.setImageResource(R.drawable.righttop_guide);
		topLeftGuide.setLayoutParams(param);
		topLeftGuide.setPadding(offsetX, offsetY, 0, 0);
		layout.addView(topLeftGuide);
		
		int xDelta = 130;
		int yDelta = 85;
		
		final TranslateAnimation moveAnimation = new TranslateAnimation(
				0, xDelta * rate,
				0, yDelta * rate);
		moveAnimation.setStartOffset(0);
		moveAnimation.setDuration(2000);
		
		final ScaleAnimation scale = new ScaleAnimation(0, 50, 0, 50, 0.5f, 0.5f);     
		scale.setStartOffset(1200);
		scale.setDuration(1500);
		scale.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		
			@Override
			public void onAnimationEnd(Animation animation) {
				pressHandView.setVisibility(View.INVISIBLE);
				moveHandView.setVisibility(View.VISIBLE);
				ViewHelper.setAlpha(moveHandGroup, 0.5f);
				moveHandView.startAnimation(moveAnimation);
			}
		});
		pressHandView.startAnimation(scale);
		
		
		final TranslateAnimation moveAnimation2 = new TranslateAnimation(
				0, xDelta * rate,
				0, yDelta * rate);
		moveAnimation2.setStartOffset(2700);
		moveAnimation2.setDuration(2000);
		moveAnimation2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				moveHandView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		
			@Override
			public void onAnimationEnd(Animation animation) {
				topLeftGuide.startAnimation(moveAnimation2);
				moveHandView.setVisibility(View.INVISIBLE);
				pressHandView.startAnimation(scale);
			}
		});
		topLeftGuide.startAnimation(moveAnimation2);
		
		AlphaAnimation alpha = new AlphaAnimation(0.5f, 0.5f);
		moveHandView.setAnimation(alpha);
	
	}
	
	/**
	 * Clears untagged children first, then adds the bottom-left guide, which moves from (50, −50)
	 * px off its place back to rest over 500 ms. It reverses each time and repeats without end
	 * until its animation is cleared.
	 */
	public static void showBottomLeftGuide(RelativeLayout layout, Context context, int offsetX, int offsetY){
		stopGuideAnimation(layout, context, false);
		layout.setVisibility(View.VISIBLE);
		final ImageView moveGuideImage = new ImageView(context);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moveGuideImage.setImageResource(R.drawable.bottomleft_guide);
		moveGuideImage.setLayoutParams(param);
		moveGuideImage.setPadding(offsetX, offsetY, 0, 0);
		layout.addView(moveGuideImage);
		
		TranslateAnimation moveAnimation = new TranslateAnimation(
				50, 0,
				-50, 0);
		moveAnimation.setDuration(500);
		moveAnimation.setRepeatMode(Animation.REVERSE);
		moveAnimation.setRepeatCount(Animation.INFINITE);
		moveGuideImage.startAnimation(moveAnimation);
	}
	
	
	public static void showRightBottomGuide(RelativeLayout layout, Context context, int offsetX, int offsetY){
		// Unlike the bottom-left guide, this clears every child, including an earlier tagged one,
		// so repeated calls do not stack tagged images.
		stopGuideAnimation(layout, context, true);
		layout.setVisibility(View.VISIBLE);
		final ImageView moveGuideImage = new ImageView(context);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moveGuideImage.setImageResource(R.drawable.rightbottom_guide);
		moveGuideImage.setLayoutParams(param);
		// Adds an extra 40 px of top padding; the bounce starts 20 px right of and below its rest
		// place and lasts 400 ms each way.
		moveGuideImage.setPadding(offsetX, offsetY + 40, 0, 0);
		layout.addView(moveGuideImage);
		
		TranslateAnimation moveAnimation = new TranslateAnimation(
				20, 0,
				20, 0);
		moveAnimation.setDuration(400);
		moveAnimation.setRepeatMode(Animation.REVERSE);
		moveAnimation.setRepeatCount(Animation.INFINITE);
		// tagged "1" so that stopGuideAnimation keeps it unless all views are removed
		moveGuideImage.setTag("1");
		moveGuideImage.startAnimation(moveAnimation);
	}
	
	/**
	 * Removes only untagged children, so a right-bottom guide stays through a hide.
	 */
	public static void hideGuide(RelativeLayout layout, Context context) {
		stopGuideAnimation(layout, context, false);
	}

	public static void stopGuideAnimation(RelativeLayout layout, Context context, boolean all){
		// A null layout falls back to the remembered guideLayout; if both are null nothing happens
		// and animating keeps its value.
		if(layout == null)
			layout = guideLayout;
		if(layout != null){
			Log.d("guide", "---------stopGuideAnimation: " + layout.getChildCount());
			// Walks backward so that removing a child does not shift the indices still to be
			// visited.
			for(int i = layout.getChildCount() - 1; i >= 0; i--){
				View child = layout.getChildAt(i);
				// Children tagged "1" are kept unless all is true; a child with any other tag, or
				// with none, is removed.
				if(all || child.getTag() == null || !child.getTag().toString().equals("1")){
					child.clearAnimation();
					layout.removeView(child);
				}
			}
			// The layout is hidden only once it is empty, so a tagged child that was kept leaves
			// it visible.
			if(layout.getChildCount() <= 0){
				layout.setVisibility(View.GONE);
			}
			
			animating = false;
		}
	}
		
	/**
	 * Adds a mask image stretched to fill with FIT_XY; the bottom margin stops it at the bottom
	 * bar. It has no animation and no tag, so the next stopGuideAnimation removes it.
	 */
	public static void showMask(RelativeLayout layout, Context context, boolean hasTitleBar) {
		layout.setVisibility(View.VISIBLE);
		ImageView mask = new ImageView(context);
		if(hasTitleBar){
			mask.setImageResource(R.drawable.mask_hastitlebar);
		} else {
			mask.setImageResource(R.drawable.mask_hastitlebar);
		}
		mask.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.setMargins(0, 0, 0, WatermarkShow.getInstance().mBottomBarHeight);
		mask.setLayoutParams(param);
		layout.addView(mask);
		
	}
}
