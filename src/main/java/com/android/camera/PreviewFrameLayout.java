/*
 * Sizes itself to the preview's shape and reports the result. onMeasure shrinks one side so that
 * height over width matches the stored ratio, unless a full-screen type is set. onSizeChanged asks
 * the size listener for a top margin and lays out again when the margin differs. onLayout passes
 * changed bounds to the layout listener.
 */
package com.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The frame the preview sits in. It keeps the preview's aspect ratio inside the room it gets,
 * and lets the module place it once its size is known.
 */
public class PreviewFrameLayout extends RelativeLayout {
	public interface OnSizeChangedListener {
		/**
		 * Returns the top margin the frame should take for its new size.
		 */
		int onSizeChanged(int width, int height);
	}

	private double aspectRatio;

	private int fullScreenType;

	private OnSizeChangedListener sizeListener;

	private View.OnLayoutChangeListener layoutListener;

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		sizeListener = listener;
	}

	public void setOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
		layoutListener = listener;
	}

	/**
	 * The preview's width over height, taken the long side first; 0 lets the frame fill its room.
	 */
	public void setAspectRatio(double ratio) {
		// 0.75 becomes 1.333, so a ratio given either way round is stored long side first.
		if (ratio > 0 && ratio < 1) {
			ratio = 1 / ratio;
		}
		// Equal values skip the layout request.
		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			requestLayout();
		}
	}

	/**
	 * 0 keeps the preview's shape; any other type fills the room.
	 */
	public void setFullScreenType(int type) {
		if (fullScreenType != type) {
			fullScreenType = type;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);
		if (fullScreenType == 0 && aspectRatio > 0 && width > 0 && height > 0) {
			// Portrait screen: the preview's long side runs down the screen.
			if (height > width * aspectRatio) {
				// Example: 1080 by 1920 at 4:3 needs 1080 × 1.333 = 1440 < 1920, so the height
				// becomes 1440; the +0.5 rounds to the nearest pixel.
				height = (int) (width * aspectRatio + 0.5);
			} else {
				// Example: 1080 by 1800 at 16:9 would need 1920 tall, more than the room, so the
				// width becomes 1800 / 1.778 ≈ 1013.
				width = (int) (height / aspectRatio + 0.5);
			}
			widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeListener != null) {
			final int topMargin = sizeListener.onSizeChanged(w, h);
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof MarginLayoutParams && ((MarginLayoutParams) params).topMargin != topMargin) {
				((MarginLayoutParams) params).topMargin = topMargin;
				// Size changes arrive in the middle of layout, so the new margin is laid out on a
				// later pass; an unchanged margin posts nothing, which ends the cycle.
				post(new Runnable() {
					@Override
					public void run() {
						requestLayout();
					}
				});
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && layoutListener != null) {
			// Only the new bounds are known, so they are passed as the old bounds too.
			layoutListener.onLayoutChange(this, l, t, r, b, l, t, r, b);
		}
	}
}
