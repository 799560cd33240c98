/*
 * Maps the app's fixed set of downloadable fonts between names, indexes, URLs, sizes and download
 * paths, and loads Typeface objects on demand. registerFont records one FontEntry per name in the
 * shared fontEntries map. getFontTypeface later looks that entry up, builds the Typeface through
 * createTypeface on the first call, and stores it on the entry so later calls reuse it.
 * createTypeface reads from the assets, from the app's external Downloads directory or from a
 * named directory, chosen by the entry's source string. The INDEX_ constants tie the lookup tables
 * together: getFontNameByIndex, getFontUrl and getFontSizeMb start from an index, while
 * getFontIndex and getUrlIndex go back to one and fall to INDEX_DEFAULT when nothing matches.
 */
package com.tencent.zebra.logic.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;

import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontManager {

	public static final String TAG_FONT_NAME = "tag_font_name";

	// 默认字体
	public static final String DEFAULT_FONT = "default";

	// 下载状态
	public static final int STATUS_IDLE = 110;
	public static final int STATUS_DOWNLOADING = 117;
	public static final int STATUS_PAUSED = 118;
	public static final int STATUS_COMPLETE = 119;
	public static final int STATUS_FAILED = 120;
	public static final int STATUS_UNZIP_ERROR = 121;

	// 下载状态对应的action 类型

	public static final String ACTION_DOWNLOAD_FAILED = "action_download_failed";
	public static final String ACTION_DOWNLOAD_ING = "action_download_ing";
	public static final String ACTION_DOWNLOAD_PAUSE = "action_download_pause";
	public static final String ACTION_DOWNLOAD_COMPLETE = "action_download_complete";
	public static final String ACTION_DOWNLOAD_UNZIP_ERROR = "action_download_unzip_error";

	public static final String EXTRA_FONT_URL = "extra_font_url";
	public static final String EXTRA_FONT_INCREASE = "extra_font_increase";
	public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";
	public static final String EXTRA_PAUSE_BY_EXCEPTION = "extra_pause_by_exception";

	public static final String FONTS_DIR = "fonts";

	private static final String FONT_FZLBJT = "fzlbjt";
	private static final String FONT_HYHKJT = "hyhkjt";
	private static final String FONT_MFMBZT = "mfmbzt";
	private static final String FONT_YGYMBHS = "ygymbhs";
	private static final String FONT_HKWWT = "hkwwt";

	/**
	 * Fixed approximate sizes in megabytes, returned by getFontSizeMb; nothing here measures the
	 * downloaded files.
	 */
	private static final double SIZE_FZLBJT_MB = 2.0;
	public static final String TAG = "FontManager";
	private static final double SIZE_HYHKJT_MB = 5.5;
	private static final double SIZE_MFMBZT_MB = 2.1;
	private static final double SIZE_YGYMBHS_MB = 1.0;
	private static final double SIZE_HKWWT_MB = 1.5;

	// 下载字段
	public static final String TABLE_DOWNLOAD_INFO = "fontDownload_info";
	public static final String COLUMN_FILE_SIZE = "file_size";
	public static final String COLUMN_COMPLETE_SIZE = "complete_size";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_STATUS = "status";
	/**
	 * Schema for a download table: an autoincrement id, the total and completed sizes as integers,
	 * the URL, and an integer status.
	 */
	public static final String CREATE_TABLE_SQL = "create table " + TABLE_DOWNLOAD_INFO
			+ "(_id integer PRIMARY KEY AUTOINCREMENT, " + COLUMN_FILE_SIZE + " integer, " + COLUMN_COMPLETE_SIZE
			+ " integer, " + COLUMN_URL + " char, " + COLUMN_STATUS + " integer)";
	//最大字体尺寸
	public static final int MAX_FONT_SIZE = 1024 * 1024 * 2;
	//最大重试次数
	public static final int MAX_RETRY = 6;

	/**
	 * Indexes shared by every per-font lookup below; 0 is the built-in default font, which has no
	 * URL, no size and no download.
	 */
	public static final int INDEX_DEFAULT = 0;
	public static final int INDEX_FZLBJT = 1;
	public static final int INDEX_HYHKJT = 2;
	public static final int INDEX_MFMBZT = 3;
	public static final int INDEX_YGYMBHS = 4;
	public static final int INDEX_HKWWT = 5;

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_DOWNLOADING = 1;
	public static final int TYPE_PAUSED = 2;
	public static final int TYPE_FAILED = 3;

	/**
	 * Appended to a font name to form the asset and download file names; for example, index 1
	 * gives fzlbjt.ttf and fzlbjt.zip.
	 */
	public static final String EXT_TTF = ".ttf";
	public static final String EXT_ZIP = ".zip";

	/**
	 * Each URL is picked from Util.URL_TEST_MODE once, when the class initialises, so changing the
	 * flag later does not change these constants.
	 */
	public static final String URL_FZLBJT = Util.URL_TEST_MODE ? "http://203.0.113.10/tmp/fzlbjt.zip"
			: "http://fonts.example/fzlbjt.zip";
	public static final String URL_HYHKJT = Util.URL_TEST_MODE ? "http://203.0.113.10/tmp/hyhkjt.zip"
			: "http://fonts.example/hyhkjt.zip";
	public static final String URL_MFMBZT = Util.URL_TEST_MODE ? "http://203.0.113.10/tmp/mfmbzt.zip"
			: "http://fonts.example/mfmbzt.zip";
	public static final String URL_YGYMBHS = Util.URL_TEST_MODE ? "http://203.0.113.10/tmp/ygymbhs.zip"
			: "http://fonts.example/ygymbhs.zip";
	public static final String URL_HKWWT = Util.URL_TEST_MODE ? "http://203.0.113.10/tmp/hkwwt.zip"
			: "http://fonts.example/hkwwt.zip";

	/**
	 * 根据索引返回字体名
	 */
	public static String getFontNameByIndex(int index) {
		// Any index outside 0 to 5 reaches the default branch and returns null.
		String fontname = null;
		switch (index) {
		case INDEX_DEFAULT:
			fontname = DEFAULT_FONT;
			break;
		case INDEX_FZLBJT:
			fontname = FONT_FZLBJT;
			break;
		case INDEX_HYHKJT:
			fontname = FONT_HYHKJT;
			break;
		case INDEX_MFMBZT:
			fontname = FONT_MFMBZT;
			break;
		case INDEX_YGYMBHS:
			fontname = FONT_YGYMBHS;
			break;
		case INDEX_HKWWT:
			fontname = FONT_HKWWT;
			break;
		default:
			break;
		}
		return fontname;
	}
	
	public static Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();
	
	// map 保存FontEntry
	public static Map<String, FontEntry> fontEntries = new HashMap<String, FontEntry>();

	public static void registerFont(String fontname, String source, String directory) {
		Log.d(FontManager.TAG, "[setFontValue] + Begin");

		// Only the first registration of a name takes effect; a later call with a different source
		// or directory is ignored, so a Typeface already cached on the entry is never dropped
		// here.
		if (fontEntries != null && fontEntries.containsKey(fontname) == false) {
			FontEntry fontEntry = new FontEntry(fontname, source, directory);
			fontEntries.put(fontname, fontEntry);
		}
		Log.d(FontManager.TAG, "[setFontValue] + End");
	}

	/*
	 * 由key返回字体
	 */
	public static Typeface getFontTypeface(String key) throws Exception {
		Log.d(FontManager.TAG, "[getFontTypeface] + Begin");
		Typeface mtypeface = null;
		// Returns null when the key was never registered.
		if (fontEntries != null && fontEntries.size() > 0 && fontEntries.containsKey(key)) {
			FontEntry fontEntry = fontEntries.get(key);
			mtypeface = fontEntry.getTypeface();
			// The Typeface is built once per entry and then cached on it; a null result is stored
			// as well, so the next call tries to build it again.
			if (mtypeface == null) {
				mtypeface = FontManager.createTypeface(key, fontEntry.getSource(),
						fontEntry.getDirectory());
				fontEntry.setTypeface(mtypeface);
				fontEntries.put(key, fontEntry);
			}
		}
		Log.d(FontManager.TAG, "[getFontTypeface] + End");
		return mtypeface;
	}

	/**
	 * fontFile is the font name without an extension, and type chooses where it is read from. type
	 * must not be null because equals is called on it, and an unrecognised type returns null.
	 */
	public static Typeface createTypeface(String fontFile, String type, String directory) throws Exception {
		Typeface typeFace = null;
		AssetManager assetManager = null;
		// Without a context, the asset branches leave typeFace null instead of failing.
		if (GlobalConfig.getContext() != null) {
			assetManager = GlobalConfig.getContext().getAssets();
		}
		// type的值为 bundlefont / documentfont / specialfont
		if (type.equals("bundlefont")) {
			// 预制字体
			Log.d("SpecialFont", "bundle font");
			if (assetManager != null) {
				// Bundled fonts are read from fonts/<name>.ttf inside the assets.
				typeFace = Typeface.createFromAsset(assetManager, FONTS_DIR + File.separator + fontFile + EXT_TTF);
			}
		} else if (type.equals("documentfont")) {
			Log.d("SpecialFont","document font");
			// The name is turned into an index to build the download path, so an unrecognised name
			// resolves to index 0 and the file default.ttf in the Downloads directory.
			int index = FontManager.getFontIndex(fontFile);
			if (DataManager.getInstance() != null) {
				typeFace = Typeface.createFromFile(getFontTtfPath(index));
			}
		} else if (type.equals("specialfont")) {
			// 专用字体位置
			Log.d("SpecialFont", "special font");
			// For example, directory x and name y give the relative path x/y.ttf.
			String fontPath = directory + File.separator + fontFile + EXT_TTF;
           if (assetManager != null)
           {
               try {
				// Opening the asset only checks that it exists; when it throws, the same relative
				// path is tried under DataManager.STORY_CAM_DIR2 instead.
				assetManager.open(fontPath);
				typeFace = Typeface.createFromAsset(assetManager, fontPath);
               } catch (Exception e) {
					// 资源中没有时从存储目录加载
					DataManager.getInstance();
					String customPath = DataManager.STORY_CAM_DIR2 + File.separator + fontPath;
					typeFace = Typeface.createFromFile(customPath);
			}
           }
		}
		return typeFace;
	}

	/**
	 * Makes fontName the font of the watermark texts, which read it under TAG_FONT_NAME.
	 */
	public static void setCurrentFont(String fontName) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		PreferenceManager.getDefaultSharedPreferences(GlobalConfig.getContext()).edit()
				.putString(TAG_FONT_NAME, fontName).commit();
	}

	/**
	 * The match ignores case, so "FZLBJT" gives 1; any other name, including "default", gives
	 * INDEX_DEFAULT. fontName must not be null.
	 */
	public static int getFontIndex(String fontName) {
		if (fontName.equalsIgnoreCase(FONT_FZLBJT)) {
			return INDEX_FZLBJT;
		} else if (fontName.equalsIgnoreCase(FONT_HYHKJT)) {
			return INDEX_HYHKJT;
		} else if (fontName.equalsIgnoreCase(FONT_MFMBZT)) {
			return INDEX_MFMBZT;
		} else if (fontName.equalsIgnoreCase(FONT_YGYMBHS)) {
			return INDEX_YGYMBHS;
		} else if (fontName.equalsIgnoreCase(FONT_HKWWT)) {
			return INDEX_HKWWT;
		} else {
			return INDEX_DEFAULT;
		}
	}

	/**
	 * 通过索引获得字体下载地址
	 */
	public static String getFontUrl(int index) {
		// Returns null for the default font and for any unknown index.
		String url = null;
		switch (index) {
		case INDEX_FZLBJT:
			url = URL_FZLBJT;
			break;
		case INDEX_HYHKJT:
			url = URL_HYHKJT;
			break;
		case INDEX_MFMBZT:
			url = URL_MFMBZT;
			break;
		case INDEX_YGYMBHS:
			url = URL_YGYMBHS;
			break;
		case INDEX_HKWWT:
			url = URL_HKWWT;
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * Compares only against the URLs chosen for the current URL_TEST_MODE, so a URL from the other
	 * mode maps to INDEX_DEFAULT. url must not be null.
	 */
	public static int getUrlIndex(String url) {
		if (url.equalsIgnoreCase(URL_FZLBJT)) {
			return INDEX_FZLBJT;
		} else if (url.equalsIgnoreCase(URL_HYHKJT)) {
			return INDEX_HYHKJT;
		} else if (url.equalsIgnoreCase(URL_MFMBZT)) {
			return INDEX_MFMBZT;
		} else if (url.equalsIgnoreCase(URL_YGYMBHS)) {
			return INDEX_YGYMBHS;
		} else if (url.equalsIgnoreCase(URL_HKWWT)) {
			return INDEX_HKWWT;
		} else {
			return INDEX_DEFAULT;
		}
	}

	public static double getFontSizeMb(int index) {
		// -1 marks the default font or an unknown index, neither of which has a download size.
		double fontSize = -1;
		switch (index) {
		case INDEX_FZLBJT:
			fontSize = SIZE_FZLBJT_MB;
			break;
		case INDEX_HYHKJT:
			fontSize = SIZE_HYHKJT_MB;
			break;
		case INDEX_MFMBZT:
			fontSize = SIZE_MFMBZT_MB;
			break;
		case INDEX_YGYMBHS:
			fontSize = SIZE_YGYMBHS_MB;
			break;
		case INDEX_HKWWT:
			fontSize = SIZE_HKWWT_MB;
			break;
		default:
			break;
		}
		return fontSize;
	}

	/**
	 * 获得字体的绝对路径
	 */
	public static String getFontTtfPath(int index) {
		// All three path helpers use the app-specific external Downloads directory, so a font's
		// files sit side by side; for example, index 2 gives .../hyhkjt.ttf and .../hyhkjt.zip. A
		// null context gives null.
		Context context = DataManager.getInstance().getContext();
		if (context != null) {
			File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			File file = new File(downloadDir, getFontNameByIndex(index) + EXT_TTF);
			if (file != null) {
				String path = file.getAbsolutePath();
				Log.d(TAG, "[getFontTTFPath] path =" + path);
				return path;
			}
		}
		return null;
	}

	/**
	 * 获得下载字体的目录
	 */
	public static String getFontDir() {
		Context context = DataManager.getInstance().getContext();
		if (context != null) {
			File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			// Unlike the two file helpers, this one also returns null when no external directory
			// is returned.
			if (downloadDir != null) {
				String fontDir = downloadDir.getAbsolutePath();
				Log.d(TAG, "[getFontDir] path =" + fontDir);
				return fontDir;
			}
		}
		return null;
	}

	/**
	 * @return 字体压缩路径
	 */
	public static String getFontZipPath(int index) {
		Context context = DataManager.getInstance().getContext();
		if (context != null) {
			File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			File file = new File(downloadDir, getFontNameByIndex(index) + EXT_ZIP);
			if (file != null) {
				String path = file.getAbsolutePath();
				Log.d(TAG, "[getFontZipPATH] path =" + path);
				return path;
			}
		}
		return null;
	}
}
