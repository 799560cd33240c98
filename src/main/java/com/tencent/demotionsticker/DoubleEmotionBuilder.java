/*
 * Builds two-person animated stickers by walking the configured themes one after another and
 * rendering each face's frames through QQFace, using the two images and point arrays in the task
 * parameters. prepareData fills themeIds and themeFaces, and applyResult does the same for a theme
 * added during a build. createTaskItem hands out faces from the current theme's list and calls
 * nextTheme when that list runs out. nextCode renders taskParam.faceBuilder. A static map records,
 * per face id, whether its latest GIF uses the normal ("n") or swapped ("r") face order, and
 * onProgress flips between the two, reusing a file already on disk or rendering the swapped one.
 */
package com.tencent.demotionsticker;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.qqface.QQFace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoubleEmotionBuilder extends DemotionTask {

	

	private static final String TAG = "DoubleDEmotion";
	
	/**
	 * Multiplying an id by -1 and adding -1 marks its theme as used. startIndex begins at -1, outside any index,
	 * so the scan starts at 0.
	 */
	private static int usedMarker = -1;
	
	/**
	 * Public and static, so code outside this class can choose which slot nextTheme tries first;
	 * nextTheme reads it but never changes it.
	 */
	public static int startIndex = usedMarker;
	
	/**
	 * Maps a face id to "n" or "r". It is static so getFaceState can read it without an instance,
	 * and every access is guarded by stateLock.
	 */
	private static HashMap<Integer, String> faceStates = new HashMap<Integer, String>();
	
	private static Object stateLock = new Object();

	/**
	 * The theme list createTaskItem is walking, with progress as the cursor into it.
	 */
	private List<StickerFrames> currentFaces = null;

	/**
	 * Theme ids in load order. A taken entry becomes -id-1, so a non-negative entry is still
	 * pending. Adding -1 rather than only negating keeps id 0 from staying at 0, which would still
	 * read as unused; it becomes -1 instead.
	 */
	private List<Integer> themeIds = new ArrayList<Integer>();

	/**
	 * Face frames for each loaded theme, keyed by theme id. The map also serves as the lock for
	 * loading themes and handing out faces.
	 */
	private Map<Integer, List<StickerFrames>> themeFaces = new HashMap<Integer, List<StickerFrames>>();

	

	public DoubleEmotionBuilder() {
		super();
		synchronized (stateLock) {
			// A new builder forgets every face's orientation, so getFaceState reports "n" until
			// faces are rendered again.
			faceStates.clear();
		}
	}
	
	@Override
	// 动图生成
	public int nextCode() {
		// -10 is returned when images or points are missing. onProgress reports the same code for
		// an unknown theme.
		int code = -10;
		if (taskParam.images != null && taskParam.points != null) {
			StickerFrames face = taskParam.faceBuilder;
			// A one-photo build reuses the first image and its points for the second slot, writing
			// into the taskParam arrays, so QQFace gets two entries either way.
			if (taskParam.images[1] == null) {
				taskParam.images[1] = taskParam.images[0];
			}
			if (taskParam.points[1] == null) {
				taskParam.points[1] = taskParam.points[0];
			}
			code = QQFace.GenerateDynamicEmotionN(
					taskParam.images,
					taskParam.points,
					face.getFrameNames(), face.getTitle(), 
					face.getThumbNames(), face.getGifPath());
			// A face is recorded as "n" only after a successful render; onProgress reads this to
			// pick the order to show next.
			if (code == 0) {
				synchronized (stateLock) {
					faceStates.put(face.getId(), "n");
				}
			}
		}
		return code;
	}
	
	@Override
	protected StickerFrames createTaskItem() {
		StickerFrames face = null;
		synchronized (themeFaces) {
			// A null list or an out-of-range cursor means no theme is in progress or the current
			// one is used up. The next pending theme is then loaded, and the method recurses to
			// return its first face. Example: a theme of 3 faces serves indexes 0, 1 and 2; the
			// fourth call sees progress 3 and moves on. It returns null once nextTheme has nothing
			// left.
			if (currentFaces == null || progress < 0
					|| progress >= currentFaces.size()) {
				currentFaces = nextTheme();
				if (currentFaces != null) {
					progress = 0; // 进度归零
					face = createTaskItem();
				}
			} else {
				//若非空,返回表情
				face = currentFaces.get(progress);
				++progress;
				// A null entry is skipped by recursing to the next slot or theme.
				if (face == null) {
					face = createTaskItem();
				}
			}
			return face;
		}
	}
	
	/**
	 * 取出下一个未使用主题的表情列表
	 * @return
	 */
	private List<StickerFrames> nextTheme() {

		if (themeIds == null || themeIds.size() <= 0) {
			return null;
		}
		
		// A pending theme at startIndex is taken first; otherwise the loop takes the first pending
		// theme in order.
		if (startIndex >= 0 && startIndex < themeIds.size()) {
			if (themeIds.get(startIndex) >= 0) {
				//取出后将主题标号置为负数,标记为已使用
				int id = themeIds.get(startIndex);
				// Theme id 5 is stored as -6.
				themeIds.set(startIndex, usedMarker * id + usedMarker);
				return themeFaces.get(id);
			}
		}
		
		for (int i = 0; i < themeIds.size(); ++i) {
			if (themeIds.get(i) >= 0) {
				int id = themeIds.get(i);
				themeIds.set(i, usedMarker * id + usedMarker);
				return themeFaces.get(id);
			}
		}
		return null;
	}
	
	@Override
	public void onProgress(int themeId, int faceId) {
		
		// Finds the face by id within the theme, then toggles its order: "n" becomes "r", and
		// anything else, including no stored state, becomes "n".
		List<StickerFrames> faces = themeFaces.get(themeId);
		
		if (faces == null) {
			// An unknown theme is reported through onEmotionChanged with code -10, which the
			// worker passes on to faceCallback.onItemChanged.
			callback.onEmotionChanged(1, faceId, -10, taskParam.count);
			return;
		}
		
		StickerFrames targetFace = null;
		
		for (StickerFrames frames : faces) {
			if (frames != null) {
				if (frames.getId() == faceId) {
					targetFace = frames;
					break;
				}
			}
		}
		
		// A face id that is not in the theme produces no callback.
		if (targetFace == null) {
			return;
		}
		
		// 在正反两个方向之间切换
		String gifPath = "";
		String state = "";
		synchronized (stateLock) {
			String faceState = faceStates.get(faceId);
			if ("n".equals(faceState)) {
				state = "r";
			} else {
				state = "n";
			}
			// The path is built under the same lock as the state read, so both refer to the same
			// toggle.
			gifPath = StickerFrames.buildGifPath(themeId, faceId, state);
		}
		
		// A file already on disk is reused: the face is reported as added and the new state is
		// stored, with no render.
		if (new File(gifPath).exists()) {
			//已有缓存
			callback.onEmotionAdded(targetFace.getThemeId(), targetFace.getId(),
					gifPath, taskParam.count);
			synchronized (stateLock) {
				faceStates.put(faceId, state);
			}
		} else {
			//无缓存,需要生成
			buildReversedFace(targetFace);
		}
	}

	/**
	 * 生成与当前动图相反方向头部的动图
	 * @param frames
	 */
	private void buildReversedFace(StickerFrames frames) {
		// Renders with the two images and point arrays swapped into fresh arrays, so taskParam
		// keeps its own order, and writes the output to this face's "r" path.
		if (frames == null || taskParam.images == null || taskParam.points == null) {
			return;
		}
		//交换两张脸的顺序
		Bitmap[] images = new Bitmap[2];
		float[][] points = new float[2][];
		images[0] = taskParam.images[1];
		images[1] = taskParam.images[0];
		points[0] = taskParam.points[1];
		points[1] = taskParam.points[0];
		String gifPath = StickerFrames.buildGifPath(frames.getThemeId(),
				frames.getId(), "r");
		int code = QQFace.GenerateDynamicEmotionN(images, points,
				frames.getFrameNames(), frames.getTitle(),
				frames.getThumbNames(), gifPath);
		// The state becomes "r" only on success. On failure the old state stays, and the native
		// code is reported through onEmotionChanged.
		if (code == 0) {
			synchronized (stateLock) {
				faceStates.put(frames.getId(), "r");
			}
		}
		if (callback != null) {
			if (code == 0) {
				callback.onEmotionAdded(frames.getThemeId(), frames.getId(), gifPath, taskParam.count);
			} else {
				callback.onEmotionChanged(frames.getThemeId(), frames.getId(), code, taskParam.count);
			}
		}
		
	}
	
	/**
	 * A face with no recorded state reads as "n", the order nextCode renders.
	 */
	public static String getFaceState(int maskId) {
		synchronized (stateLock) {
			return faceStates.containsKey(maskId) ? faceStates.get(maskId) : "n";
		}
	}

	@Override
	public void prepareData() {
		// Rebuilds the theme tables from InterDemotionConfig. Every theme with at least one
		// sticker is loaded, except during a single-theme build (taskParam.building), which loads
		// only taskParam.themeId.
		InterDemotionConfig manager = InterDemotionConfig.getInstance();
		synchronized (themeFaces) {
			themeFaces.clear();
			themeIds.clear();
			if (currentFaces != null) {
				// currentFaces is one of the old theme lists. Emptying it makes createTaskItem's
				// range check fail (progress >= 0 == size), so the next call moves to a freshly
				// loaded theme.
				currentFaces.clear();
			}
			List<StickerTheme> themes = manager.getThemes();
			
			if (themes == null) {
				return;
			}

			List<ItemConfig> faces = null;
			
			for(StickerTheme theme : themes) {
				if (theme == null) {
					continue;
				}

				faces = manager.getStickersByTheme(theme.id);
				
				// A theme with no stickers gets no entry in themeIds, so nextTheme never picks it.
				if (faces == null || faces.size() == 0) {
					continue;
				}
				
				if (!taskParam.building
						|| taskParam.themeId == theme.id) {
					List<StickerFrames> eachFaces = new ArrayList<StickerFrames>();
					themeFaces.put(theme.id, eachFaces);
					themeIds.add(theme.id);

					for (ItemConfig item : faces) {
						if (item != null) {
							StickerFrames frames = new StickerFrames();
							frames.setInfo(item);
							eachFaces.add(frames);
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void applyResult(int themeId) {
		// Appends a theme as pending, so nextTheme reaches it after the earlier pending slots
		// unless startIndex points at it.
		InterDemotionConfig manager = InterDemotionConfig.getInstance();
		List<ItemConfig> items = manager.getStickersByTheme(themeId);
		
		if (items == null || items.size() == 0) {
			return;
		}
		
		// An id that is already pending is logged and ignored.
		if (themeIds.contains(themeId)) {
			Log.e("FX" + TAG, "add new theme,but exist yet" + themeId);
			return;
		} 
		
		synchronized (themeFaces) {
			List<StickerFrames> list = new ArrayList<StickerFrames>();
			themeFaces.put(themeId, list);
			themeIds.add(themeId);
			Log.e("FX" + "DEmotion", "add new theme :" + themeId);
			for (ItemConfig item : items) {
				if (item != null) {
					StickerFrames frames = new StickerFrames();
					frames.setInfo(item);
					list.add(frames);
				}
			}
			Log.e("FX" + "DEmotion", "add new theme finish: " + list.size());
		}
	}
	
	@Override
	public boolean hasCachedData() {
		// Reports a cache when at least one theme is loaded and either the config has no theme
		// list or the loaded count equals the configured theme count. A single-theme build that
		// loads fewer themes therefore reads as not cached.
		boolean hasCache = false;
		synchronized (themeFaces) {
			if (themeFaces == null || themeFaces.size() == 0) {
				hasCache = false;
			} else {
				List<StickerTheme> themes = InterDemotionConfig.getInstance().getThemes();
				if (themes == null || themes.size() == themeFaces.size()) {
					hasCache = true;
				}
			}
		}
		return hasCache;
	}
	
	@Override
	public void onInit() {
		// Makes sure the output directory exists. Through the worker's listener, a failure reaches
		// preloadCallback.onItemUpdated and success reaches preloadCallback.onKeyChanged with an
		// empty title.
		File path = new File(StickerFileUtil.getOutputDir());
		if (!path.exists() && !path.mkdirs()) {
			callback.onEmotionRemoved(-1, 1000, -1, taskParam.count);
		}  else {
			callback.onThemeChanged("", taskParam.count);
		}
	}


}
