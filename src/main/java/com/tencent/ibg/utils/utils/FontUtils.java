package com.tencent.ibg.utils.utils;

import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's font roles. No font files ship with the app, so each role maps to a system typeface.
 */
public class FontUtils {
	public static final int DEFAULT_FONT = 0;
	public static final int FONT_COMMON = 1;
	public static final int TITLE_FONT = 2;
	public static final int FONT_MAIN = 3;
	public static final int FONT_TYPE = 4;
	public static final int FONT_PATH = 5;
	public static final int TEXT_FONT = 6;

	/**
	 * Name of the plain layout attribute that picks a role for the stylized text views.
	 */
	private static final String ATTRIBUTE_FONT_TYPE = "fontType";

	/**
	 * Titles and the main labels are bold; every other role is the default typeface.
	 */
	public static Typeface getTypeface(int fontType) {
		switch (fontType) {
		case TITLE_FONT:
		case FONT_MAIN:
		case FONT_TYPE:
			return Typeface.DEFAULT_BOLD;
		default:
			return Typeface.DEFAULT;
		}
	}

	/**
	 * Without attributes, or without a fontType attribute, the view gets DEFAULT_FONT.
	 */
	public static void applyFont(TextView view, AttributeSet set) {
		int fontType = DEFAULT_FONT;
		if (set != null) {
			fontType = set.getAttributeIntValue(null, ATTRIBUTE_FONT_TYPE, DEFAULT_FONT);
		}
		view.setTypeface(getTypeface(fontType));
	}
}
