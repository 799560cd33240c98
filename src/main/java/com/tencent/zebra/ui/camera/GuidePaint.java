/*
 * Holds dashed white stroke settings for drawing guides and maps a signed level to an alpha value.
 * The Paint is static, so each constructor call replaces it, and setAlpha on any instance changes
 * that one shared Paint.
 */
package com.tencent.zebra.ui.camera;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;

public class GuidePaint {
	public static final int DURATION = 500;
	public static final int REPEAT_MODE = 2;
	public static final int MAX_ALPHA = 255;
	public static final int DEFAULT_ALPHA = 100;
	public static final int STROKE_WIDTH = 5;
	public static final int UNSET = -1;
	public static final int DEFAULT_COLOR = Color.WHITE;
	public static final int FADE_DURATION = 500;
	public static final Style STROKE_STYLE = Style.STROKE;
	public static final int MAX_LEVEL = 4;
	/**
	 * Dashes run 10 on and 7 off, with phase 1.
	 */
	public static final PathEffect DASH_EFFECT = new DashPathEffect(
			new float[] { 10, 7, 10, 7 }, 1);
	private int alpha;
	public static Paint paint = null;

	public GuidePaint() {
		alpha = UNSET;
		paint = new Paint();
		paint.setStyle(STROKE_STYLE);
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setColor(DEFAULT_COLOR);
		paint.setPathEffect(DASH_EFFECT);
	}

	/**
	 * levelToAlpha
	 * <p>
	 * description : convert the level to the alpha <br/>
	 * @param level level between -MAX_LEVEL / 2 and MAX_LEVEL
	 * @return the alpha, or UNSET when the level is out of range
	 */
	public int levelToAlpha(int level) {
		// Integer division applies here. Negative levels give 127 × (level + 2), so −1 gives 127
		// and −2 gives 0. Positive levels give 63 × (4 − level), so 1 gives 189 and 4 gives 0.
		// Level 0 gives 255.
		if (level <= MAX_LEVEL && level >= -MAX_LEVEL / 2) {
			if (level < 0) {
				return MAX_ALPHA / (MAX_LEVEL / 2) * (level + MAX_LEVEL / 2);
			} else if (level == 0) {
				return MAX_ALPHA;
			} else if (level > 0 && level <= MAX_LEVEL) {
				return MAX_ALPHA / MAX_LEVEL * (MAX_LEVEL - level);
			}
		}
		return UNSET;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}
	
}
