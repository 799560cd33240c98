/*
 * An Android connectivity check, plus a helper that derives a file name from a URL's last path
 * segment.
 */
package com.tencent.ibg.utils.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan != null) {
				NetworkInfo[] infos = conMan.getAllNetworkInfo();
				if (infos != null) {
					for (int i = 0; i < infos.length; i++) {
						// CONNECTING counts as connected; the method returns true as soon as any
						// network reported by ConnectivityManager is in either state.
						if (infos[i].getState() == NetworkInfo.State.CONNECTED || infos[i].getState() == NetworkInfo.State.CONNECTING) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public static String getFileNameFromUrl(String url) {
		String result = null;
		
		int index = url.lastIndexOf('?');
		if (index > 1) {
			result = url.substring(url.lastIndexOf('/', index) + 1, index);
		} else {
			result = url.substring(url.lastIndexOf('/') + 1);
		}
		
		// A blank name, as for a URL ending in '/', falls back to the URL's hash code as a string.
		return result == null || "".equals(result.trim()) ? String.valueOf(url.hashCode()) : result;
	}
}
