/*
 * Holds one sticker item's frame names, thumbnail names, title and output gif path, all taken from
 * an ItemConfig. setInfo stores the config and refresh re-reads it, turning blank frame markers
 * into empty strings and building the gif path from the theme id and index. The getters then serve
 * these cached values, while getThemeId and getId read straight from the config.
 */
package com.tencent.demotionsticker;

import android.annotation.SuppressLint;

public class StickerFrames {
	public static final String MODE_NORMAL = "n";

	public static final String MODE_REVERSE = "r";

	public static final int TYPE_GIF = 1;

	private String title;

	private String gifPath;

	private String tag;

	private String thumbNames[];

	private String frameNames[];

	private ItemConfig info = null;

	/**
	 * A null config is ignored, so the previous config and derived values stay in place.
	 */
	public void setInfo(ItemConfig info) {
		if (info != null) {
			this.info = info;
			this.refresh();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void refresh() {
		if (this.info != null) {
			this.info.loadConfig();
			frameNames = this.sanitizeNames(info.layerAPaths);
			title = info.configText;
			thumbNames = this.sanitizeNames(info.layerCPaths);

			String mode;
			// Only type 1 or 2 sets gifPath, and both use MODE_NORMAL. Any other value
			// keeps the earlier path.
			if (info.type == 1) {
				mode = MODE_NORMAL;
				this.gifPath = buildGifPath(info.themeId, info.index, mode);
			} else if (info.type == 2) {
				mode = MODE_NORMAL;
				this.gifPath = buildGifPath(info.themeId, info.index, mode);
			}
		}

	}

	/**
	 * Example: themeId 3, index 7, mode "n" gives <output>/gif_3_7_n.gif. The gif_<type>_
	 * prefix is what countGifFiles and copyGifFiles match.
	 */
	public static String buildGifPath(int themeId, int index, String mode) {
		String path = StickerFileUtil.getOutputDir() + "/gif_" + themeId
				+ "_" + index + "_" + mode + ".gif";
		return path;
	}

	public void reload() {
		this.refresh();
	}

	/**
	 * Returns a new array in which "blank_frame" and empty names both become "", and any other
	 * name is kept; for example, ["a", "blank_frame"] becomes ["a", ""]. Null input gives null.
	 */
	private String[] sanitizeNames(String names[]) {
		if (names == null) {
			return null;
		}
		String results[] = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			if ("blank_frame".equals(names[i]) || "".equals(names[i])) {
				results[i] = "";
			} else {
				results[i] = names[i];
			}
		}
		return results;
	}

	public String[] getFrameNames() {
		return this.frameNames;
	}

	public String[] getThumbNames() {
		return this.thumbNames;
	}

	public String getTitle() {
		return this.title;
	}

	public String getGifPath() {
		return this.gifPath;
	}

	public String getTag() {
		return this.tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * -1 when there is no info or when type is neither 1 nor 2.
	 */
	public int getThemeId() {
		if (this.info == null) {
			return -1;
		}
		if (this.info.type == 1) {
			return this.info.themeId;
		} else if (this.info.type == 2) {
			return this.info.themeId;
		}
		return -1;
	}

	/**
	 * Returns -1 when no config has been set; otherwise it returns the config index used in the
	 * gif file name.
	 */
	public int getId() {
		return this.info == null ? -1 : this.info.index;
	}

}
