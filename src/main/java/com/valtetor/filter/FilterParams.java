/*
 * Maps overlay names to raw resource ids from the app's R class; the fields are static but not
 * final, so code can point a filter at another resource at run time before it loads.
 */
package com.valtetor.filter;

import com.tencent.mojime.R;

/**
 * Resource ids of the overlay images the filters load through FilterManager.loadBitmap.
 */
public class FilterParams {
	public static int FRESH_WHITENING_LEVEL = R.raw.fresh_whitening;

	public static class Textures {
		public static int beautyTexture = R.raw.beauty;
		public static int littleSunShineTexture = R.raw.little_sunshine;
		public static int naturalBeautyTexture = R.raw.natural_beauty;
		public static int skinTexture = R.raw.skin;
		public static int multiImage1 = R.raw.multi_image1;
		public static int multiImage1Alt = R.raw.multi_image1_alt;
		public static int multiImage2 = R.raw.multi_image2;
		public static int multiImage2Filter5 = R.raw.multi_image2_filter5;
		public static int multiImage2Filter6 = R.raw.multi_image2_filter6;
	}
}
