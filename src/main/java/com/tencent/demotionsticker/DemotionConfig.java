/*
 * The single-face sticker configuration, a singleton built on theme. The subclass fills in the
 * preference key and data file names, and theme's loading and installing logic uses them. The
 * constructor is protected so InterDemotionConfig can extend it with its own names and singleton.
 */
package com.tencent.demotionsticker;

/**
 * Themes and stickers of the single-face stickers: read from assets rsc/demoj*.js until they are
 * installed into the input directory, where downloaded packs (data*.js) are merged in.
 */
public class DemotionConfig extends theme {
    /**
     * Separate from InterDemotionConfig's instance, so each class keeps its own themes.
     */
    private static DemotionConfig instance;

    public static synchronized DemotionConfig getInstance() {
        if (instance == null) {
            instance = new DemotionConfig();
        }
        return instance;
    }

    protected DemotionConfig() {
    }

    @Override
    String getPrefKey() {
        // Preference key for this sticker kind. InterDemotionConfig overrides it so the two kinds
        // keep separate values.
        return "key_pref_demotion_use_local_data";
    }

    /** Data files of a downloaded pack, in the order of getServerFileNames. */
    @Override
    protected String[] getLocalFileNames() {
        return new String[] {DATA_FILE, DATA_FILE_ZH_CN, DATA_FILE_ZH_TW};
    }

    /** Installed data files: the default, the "CN" and the "TW" one. */
    @Override
    protected String[] getServerFileNames() {
        return new String[] {StickerFileUtil.DEMOJ_JS, StickerFileUtil.DEMOJ_CN_JS,
                StickerFileUtil.DEMOJ_TW_JS};
    }

    @Override
    String getDataFileName() {
        // The data file name comes from StickerFileUtil.getDemojFileName.
        return StickerFileUtil.getDemojFileName();
    }
}
