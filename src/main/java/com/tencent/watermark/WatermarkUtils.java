/*
 * Maps watermark element type names to integer codes and locates a watermark image on disk or in
 * the app's assets. findWatermarkFile supplies the disk candidate. isWatermarkFileExist and
 * getWatermarkFilePath use that candidate when it is an existing regular file, and otherwise probe
 * the assets under "sid/imageName". getWatermarkFilePath therefore returns either an absolute file
 * path or an asset-relative path, so callers must know which loader to use.
 */
package com.tencent.watermark;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.util.log.FileLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class WatermarkUtils {

    public final static String VALUE_NULL = "null";
    public final static String VALUE_VISIBLE = "visible";
    public final static String VALUE_INVISIBLE = "invisible";
	private final static String TAG = "WatermarkUtils";

	/**
     * 水印类型
     * 
     * @param type
     * @return code, -1 if the type is unknown
     */
    public static int getTypeCode( String type ){
    	// Codes are not assigned in name order; "text" and "circleLabel" share code 1, and a null
    	// or unrecognised type gets -1, since equals is called on the literal.
    	if ("memorialDay".equals(type)) {
			return 2;
		}
		if ("text".equals(type) || "circleLabel".equals(type)) { 
			// circleLabel is handled as text
			return 1;
		}
		if ("number".equals(type)) {
			return 3;
		}
		if ("location".equals(type)) {
			return 4;
		}
		if ("longText".equals(type)) {
			return 5;
		}
		if ("hometown".equals(type)) {
			return 6;
		}
		if ("AccountLogin".equals(type)) {
			return 7;
		}
		if ("accountTagNickName".equals(type)) {
			return 20;
		}
		if ("accountTagAccount".equals(type)) {
			return 21;
		}
		if ("accountTagWeibo".equals(type)) {
			return 22;
		}
		if ("starrating".equals(type)) {
			return 8;
		}
		if ("enumpicker".equals(type)) {
			return 9;
		}
		if ("timeEnumpicker".equals(type)) {
			return 14;
		}
		if ("enumselector".equals(type)) {
			return 10;
		}
		if ("stampShortText".equals(type)) {
			return 17;
		}
		if ("stampLongText".equals(type)) {
			return 16;
		}
		if ("fangyan".equals(type)) {
			return 11;
		}
		if ("verticalText".equals(type)) {
			return 12;
		}
		if ("stamptext".equals(type)) {
			return 13;
		}
		if ("foodMoodVerticalText".equals(type)) {
			return 15;
		}
		if ("avatar".equals(type)) {
			return 18;
		}
		if ("lyric".equals(type)) {
			return 19;
		}
		return -1;	
    }
    
    /**
	 * 判断水印资源是否存在 (sd card first, then assets)
	 */
	public static boolean isWatermarkFileExist(Context context, String sid, String imageName) {
		// When the disk file is missing, an asset that cannot be opened makes open throw, and the
		// catch sets the result to false.
		boolean exist = true; // assert detection
		File imageFile = findWatermarkFile(sid, imageName);
		if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
			exist = true; // sd card detection
			FileLogger.debug(TAG, "isWatermarkFileExist, check scene data sid = " + sid + ", image = " + imageName + " exist in sdcard");
		} else {
		    InputStream inputStream = null; 
			try {
				// The asset path is relative to the assets root, e.g. sid "s" and image "a.png"
				// give "s/a.png".
				inputStream = context.getAssets().open(sid + File.separator + imageName);
				if (null != inputStream) {
					exist = true;
					FileLogger.debug(TAG, "isWatermarkFileExist, check scene data sid = " + sid + ", image = " + imageName + " exist in assert");
				} else {
					exist = false; // both not exist
				}
			} catch (Exception e) {
				e.printStackTrace();
				exist = false;
			} finally {
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // Needn't handle
                        e.printStackTrace();
                    }
                }
			}
		}
		return exist;
	}

	/**
	 * Returns the absolute path of an existing disk file, otherwise the asset-relative
	 * "sid/imageName" when that asset opens, otherwise null.
	 */
	public static String getWatermarkFilePath(Context context, String sid, String imageName) {
		String path = null;
		File imageFile = findWatermarkFile(sid, imageName);
		if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
		    FileLogger.debug(TAG, "isWatermarkFileExist, check scene data sid = " + sid + ", image = " + imageName + " exist in sdcard");
			path = imageFile.getAbsolutePath();
		} else {
		    InputStream inputStream = null; 
			try {
				// The stream is opened only to test that the asset exists and is closed in the
				// finally block.
				inputStream = context.getAssets().open(sid + File.separator + imageName);
				if (null != inputStream) {
					FileLogger.debug(TAG, "isWatermarkFileExist, check scene data sid = " + sid + ", image = " + imageName + " exist in assert");
					path = sid + File.separator + imageName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // Needn't handle
                        e.printStackTrace();
                    }
                }
            }
		}
		return path;
	}
	
	public static String buildFilePath(String sid, String imageName) {
        // Same layout as the third candidate tried by findWatermarkFile, but without the
        // suffix-stripping fallbacks.
        return DataManager.STORY_CAM_DIR2 + File.separator + sid + File.separator + imageName;
    }


	/**
	 * Tries four candidates in order and returns the last one tried even if it does not exist;
	 * e.g. sid "s" and image "a/b.png" try "a/b.png", "a/b", DIR/s/a/b.png, then DIR/s/a/b, so
	 * callers must check exists(). It returns null only when image is null.
	 */
	public static File findWatermarkFile(String sceneId, String image){
		File file = null;
		String imageNameWithoutSuffix = null;
		
		if (image != null) {
			if (image.lastIndexOf(".") != -1) {
				// Cuts at the last dot, so "x.tar.gz" becomes "x.tar"; a name like ".png" yields
				// an empty base, and the suffix-less candidates are then skipped.
				imageNameWithoutSuffix = image.substring(0, image.lastIndexOf("."));
			}

			file = new File(image);

			if (!file.exists()) {
				if (!TextUtils.isEmpty(imageNameWithoutSuffix)) {
					file = new File(imageNameWithoutSuffix);
				}
				if (!file.exists()) {
					file = new File(DataManager.STORY_CAM_DIR2 + File.separator + sceneId + File.separator + image);
					if (!file.exists()) {
						if (!TextUtils.isEmpty(imageNameWithoutSuffix)) {
							file = new File(DataManager.STORY_CAM_DIR2 + File.separator + sceneId + File.separator
									+ imageNameWithoutSuffix);
						}
					}
				}
			}

		}
		
		return file;
	}
}
