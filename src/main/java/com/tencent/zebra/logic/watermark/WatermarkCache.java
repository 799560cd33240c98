/*
 * Process-wide cache of FaceFeaturePool objects keyed by zero-padded id strings, used to fill a
 * DynamicData with randomly picked texts for a QQFaceNode. fillImpression first runs computeIds to
 * write the id strings onto the node, then looks them up in the public cache map.
 */
package com.tencent.zebra.logic.watermark;

import com.tencent.watermark.DynamicData;
import com.tencent.watermark.FaceFeaturePool;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.HashMap;

public class WatermarkCache {
	private static WatermarkCache instance;

	private WatermarkCache() {
	}

	public static WatermarkCache getInstance() {
		if (instance == null) {
			synchronized (WatermarkCache.class) {
				if (instance == null) {
					synchronized (WatermarkCache.class) {
						instance = new WatermarkCache();
					}
				}
			}
		}
		return instance;
	}

	public final HashMap<String, FaceFeaturePool> cache = new HashMap<String, FaceFeaturePool>();

	public String getHappyText(String str) {
		FaceFeaturePool pool = cache.get(str);
		// An unknown key gives an empty string, not null.
		return pool != null ? pool.pickRandomValue(WatermarkConstants.KEY_HAPPY) : "";
	}

	/**
	 * 模型填充
	 */
	public boolean fillImpression(QQFaceNode node, DynamicData data) {
		if (data == null || node == null) {
			return false;
		}

		// Must run before the lookup, because it overwrites node.impressionId and
		// node.fiveLinesId.
		computeIds(node);
		FaceFeaturePool pool = cache.get(node.impressionId);
		if (pool == null) {
			return false;
		}
		// These fields are set before the feature loop, so they stay set even when the method
		// later returns false.
		data.impression = pool.pickRandomValue(WatermarkConstants.KEY_MAIN_IMPRESSION);
		data.character = pool.pickRandomValue(WatermarkConstants.KEY_CHARACTER);
		data.looks = pool.pickRandomValue(WatermarkConstants.KEY_LOOKS);

		final int fiveLen = node.fiveLinesId != null ? node.fiveLinesId.length : 0;
		for (int i = 0; i < fiveLen; ++i) {
			pool = cache.get(node.fiveLinesId[i]);
			// A missing pool is skipped for every five-lines id except the last, where it makes
			// the result false; a null or empty fiveLines gives true with no features added.
			if (pool == null) {
				if (i == fiveLen - 1) {
					return false;
				}
				continue;
			}

			final String str = pool.pickRandomValue(WatermarkConstants.KEY_FEATURES);
			data.addFeature(str);
		}
		return true;
	}

	/**
	 * 填充模型五官的ID
	 */
	public void computeIds(QQFaceNode node) {
		// Adding 10000 and dropping the first digit pads to four digits: 7 gives "10007", then
		// "0007". The same step with 1000 gives three digits: 5 gives "005". Only 0 to 9999 and 0
		// to 999 keep their own digits.
		node.impressionId = String.valueOf(10000 + node.impression).substring(1);
		int[] fiveLines = node.fiveLines;
		// When fiveLines is null, fiveLinesId keeps whatever value it had before.
		if (fiveLines != null) {
			final int fiveLen = fiveLines.length;
			node.fiveLinesId = new String[fiveLen];
			for (int i = 0; i < fiveLen; ++i) {
				node.fiveLinesId[i] = String.valueOf(1000 + fiveLines[i]).substring(1);
			}
		}
	}
}
