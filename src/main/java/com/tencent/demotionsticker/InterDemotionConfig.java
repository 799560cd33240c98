/*
 * The two-person sticker configuration, reusing DemotionConfig's loading but with its own
 * singleton, preference key and file names. The constructor sets themeType to TYPE_ALT.
 * installThemes also copies each theme's art before the data files. The themes must be loaded
 * first, because installThemes walks mThemes.
 */
package com.tencent.demotionsticker;

import android.content.Context;

/**
 * Themes and stickers of the two-person stickers: rsc/interdemoj*.js, art under rsc/double_<id>,
 * packs with double_data*.js.
 */
public class InterDemotionConfig extends DemotionConfig {
    private static InterDemotionConfig instance;

    /**
     * Stored for the face building code. This class only keeps the reference.
     */
    private BitmapFrameCallback callback;

    public static synchronized InterDemotionConfig getInstance() {
        if (instance == null) {
            instance = new InterDemotionConfig();
        }
        return instance;
    }

    protected InterDemotionConfig() {
        // Set before any loading, so theme code sees the two-person type from the start.
        themeType = TYPE_ALT;
    }

    public void setCallback(BitmapFrameCallback callback) {
        this.callback = callback;
    }

    @Override
    String getPrefKey() {
        return "key_pref_interdemotion_use_local_data";
    }

    @Override
    protected String[] getLocalFileNames() {
        return new String[] {DOUBLE_PREFIX + DATA_FILE, DOUBLE_PREFIX + DATA_FILE_ZH_CN,
                DOUBLE_PREFIX + DATA_FILE_ZH_TW};
    }

    @Override
    protected String[] getServerFileNames() {
        return new String[] {StickerFileUtil.INTERDEMOJ_JS, StickerFileUtil.INTERDEMOJ_CN_JS,
                StickerFileUtil.INTERDEMOJ_TW_JS};
    }

    @Override
    String getDataFileName() {
        return StickerFileUtil.getInterDemojFileName();
    }

    @Override
    public boolean installThemes(Context context, String[] serverfileNames) {
        boolean result = true;
        for (int i = 0; result && i < mThemes.size(); i++) {
            result = StickerFileUtil.copyDoubleDemojPngs(context, String.valueOf(mThemes.get(i).id));
        }
        if (result) {
            result = StickerFileUtil.copyAssetFiles(context, serverfileNames);
        }
        return result;
    }
}
