/*
 * Builds the path of the download folder for sticker packs, under StickerFileUtil's root
 * directory.
 */
package com.tencent.demotionsticker;

import java.io.File;

/**
 * Where sticker packs from the store are downloaded to before they are installed.
 */
public class DemotionStorage {
    public static String getDownloadDir() {
        String dir = StickerFileUtil.getRootDir() + "/.sticker_download";
        File file = new File(dir);
        if (!file.exists()) {
            // The mkdirs result is not checked, and the path is returned either way.
            file.mkdirs();
        }
        return dir;
    }
}
