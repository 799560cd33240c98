/*
 * Looks up string resources through the application held by ApplicationHolder.
 */
package com.tencent.ibg.utils.utils;

import com.tencent.ibg.library.ApplicationHolder;

public class ResourceUtils {

	public static String getString(int resId) {
		return ApplicationHolder.getApplication().getString(resId);
	}
}
