/*
 * Holds a generated face's stored data and converts outline arrays to and from the comma text kept
 * in preferences. encodeOutlines writes each float followed by a comma, so {1.5, 2.0} becomes
 * "1.5,2.0,". decodeOutlines splits on commas, and StringTokenizer returns no empty tokens, so the
 * trailing comma adds nothing.
 */
package com.tencent.demotionsticker;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FaceInfo {
	
	public static final String KEY_FACE_PATH = "facePath";
	
	public static final String KEY_OUTLINES = "outlines";
	
	public static final String KEY_FACE_INDEX = "faceIndex";
	
	public String path;
	
	public int faceIndex;
	
	public String outlines;
	
	public static String encodeOutlines(float[] outlines) {
		if (outlines == null || outlines.length == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < outlines.length; ++i) {
			builder.append(outlines[i]);
			builder.append(',');
		}
		return builder.toString();
	}
	
	public static float[] decodeOutlines(String info) {
		// Null or empty text returns null, so an empty array encodes to "" and decodes back to
		// null.
		if (TextUtils.isEmpty(info)) {
			return null;
		}
		List<Float> list = new ArrayList<Float>();
		StringTokenizer token = new StringTokenizer(info, ",");
		while (token.hasMoreElements()) {
			Object obj = token.nextElement();
			if (obj != null) {
				// Float.valueOf throws NumberFormatException on a non-numeric token.
				list.add(Float.valueOf((String)obj));
			}
		}
		float[] outlines = new float[list.size()];
		int i = 0;
		for (float item : list) {
			outlines[i++] = item;
		}
		return outlines;
	}
	
}
