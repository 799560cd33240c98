/*
 * Hands out the stickers of every single-face theme one by one for building. prepareData fills
 * themeFaces (theme id to sticker list) and themeIds (build order) from DemotionConfig.
 * createTaskItem walks the current theme's list using the inherited progress index, and when that
 * list is used up it asks nextTheme for the next unbuilt theme, preferring the one at
 * currentIndex. nextCode builds one sticker's gif from the first face image and points. All access
 * to the lists is guarded by the themeFaces lock.
 */
package com.tencent.demotionsticker;

import android.util.Log;

import com.tencent.qqface.QQFace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the gifs of every single-face theme from one face, the theme at currentIndex first.
 */
public class SingleDemotionEmotion extends DemotionTask {
	private static final String TAG = "SingleDEmotion";

	/**
	 * Pager position of the theme on screen; -1 starts with the first theme.
	 */
	public static int currentIndex = -1;

	/**
	 * The sticker list of the theme being built. progress is the index of the next entry.
	 */
	private List<StickerFrames> currentFaces = null;

	/**
	 * Theme ids in build order. A taken theme is stored as -id - 1, so the value is negative.
	 */
	private List<Integer> themeIds = new ArrayList<Integer>();

	private Map<Integer, List<StickerFrames>> themeFaces = new HashMap<Integer, List<StickerFrames>>();

	@Override
	public int nextCode() {
		// -10 is returned when there is no face image or no face points, without building
		// anything.
		int code = -10;
		if (taskParam.images != null && taskParam.points != null) {
			StickerFrames face = taskParam.faceBuilder;
			// Only the first image and its points are used. The file names and gif path come from
			// the current StickerFrames.
			code = QQFace.GenerateDynamicEmotion(taskParam.images[0], taskParam.points[0],
					face.getFrameNames(), face.getTitle(), face.getThumbNames(), face.getGifPath());
		}
		return code;
	}

	@Override
	protected StickerFrames createTaskItem() {
		StickerFrames face = null;
		synchronized (themeFaces) {
			// When the list is used up, the next theme is loaded and progress reset, and the
			// method recurses. This also skips themes with an empty list. It returns null once
			// every theme has been taken.
			if (currentFaces == null || progress < 0 || progress >= currentFaces.size()) {
				currentFaces = nextTheme();
				if (currentFaces != null) {
					progress = 0;
					face = createTaskItem();
				}
			} else {
				face = currentFaces.get(progress);
				++progress;
				// A null entry is skipped by moving on to the next one.
				if (face == null) {
					face = createTaskItem();
				}
			}
			return face;
		}
	}

	/**
	 * The stickers of the next theme not built yet; a taken id is stored as -id - 1, so that
	 * id 0 is marked too.
	 */
	private List<StickerFrames> nextTheme() {
		// Example: if currentIndex is 2 and themeIds[2] is 5, theme 5 is taken and stored as -6.
		// If that theme was already taken, the loop takes the first unmarked theme instead.
		if (currentIndex >= 0 && currentIndex < themeIds.size() && themeIds.get(currentIndex) >= 0) {
			int id = themeIds.get(currentIndex);
			themeIds.set(currentIndex, -id - 1);
			return themeFaces.get(id);
		}
		for (int i = 0; i < themeIds.size(); ++i) {
			if (themeIds.get(i) >= 0) {
				int id = themeIds.get(i);
				themeIds.set(i, -id - 1);
				return themeFaces.get(id);
			}
		}
		return null;
	}

	@Override
	public void prepareData() {
		DemotionConfig manager = DemotionConfig.getInstance();
		synchronized (themeFaces) {
			// Clears all state under the lock. Clearing currentFaces empties it, so the next
			// createTaskItem call moves to a new theme.
			themeFaces.clear();
			themeIds.clear();
			if (currentFaces != null) {
				currentFaces.clear();
			}
			List<StickerTheme> themes = manager.getThemes();
			if (themes == null) {
				return;
			}
			for (StickerTheme theme : themes) {
				if (theme == null) {
					continue;
				}
				List<ItemConfig> items = manager.getStickersOrNull(theme.id);
				// While building, only the theme named in taskParam is queued. Otherwise every
				// theme with stickers is queued.
				if (items != null && (!taskParam.building || taskParam.themeId == theme.id)) {
					themeFaces.put(theme.id, toFrames(items));
					themeIds.add(theme.id);
				}
			}
		}
	}

	@Override
	protected void applyResult(int themeId) {
		List<ItemConfig> items = DemotionConfig.getInstance().getStickersOrNull(themeId);
		// The lookup compares the raw id with the stored values, which change to -id - 1 once a
		// theme is taken.
		if (items == null || themeIds.contains(themeId)) {
			Log.d(TAG, "theme not added: " + themeId);
			return;
		}
		synchronized (themeFaces) {
			// The new theme goes to the end of the build order.
			themeFaces.put(themeId, toFrames(items));
			themeIds.add(themeId);
		}
	}

	private List<StickerFrames> toFrames(List<ItemConfig> items) {
		List<StickerFrames> list = new ArrayList<StickerFrames>();
		for (ItemConfig item : items) {
			if (item != null) {
				StickerFrames frames = new StickerFrames();
				frames.setInfo(item);
				list.add(frames);
			}
		}
		return list;
	}

	@Override
	public boolean hasCachedData() {
		synchronized (themeFaces) {
			if (themeFaces.size() == 0) {
				return false;
			}
			List<StickerTheme> themes = DemotionConfig.getInstance().getThemes();
			// Cached means every loaded theme has a sticker list. Themes that are no longer
			// available count as cached.
			return themes == null || themes.size() == themeFaces.size();
		}
	}

	@Override
	public void onInit() {
		File path = new File(StickerFileUtil.getOutputDir());
		// A missing output folder that cannot be created is reported as an error event. Otherwise
		// the build start is reported.
		if (!path.exists() && !path.mkdirs()) {
			callback.onEmotionRemoved(-1, 1000, -1, taskParam.count);
		} else {
			callback.onThemeChanged("", taskParam.count);
		}
	}
}
