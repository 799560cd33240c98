package com.tencent.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with no behaviour of its own. Its three constructors pass the context,
 * attributes and default style straight to RelativeLayout.
 */
public class WatermarkBaseView extends RelativeLayout {
	
	public WatermarkBaseView(Context context) {
		super(context);
	}

	public WatermarkBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WatermarkBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
