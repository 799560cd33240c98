/*
 * Loads face bitmaps and their outline point arrays for sticker building. With state 0 they come
 * from local history: a SharedPreferences entry keyed by the image path plus a scaled decode of
 * that file. Otherwise EmotionManager loads them and calls back onBitmapFrame or onBitmapFrames.
 * Each successful load passes both arrays to EmotionManager.setBuildData and reports 0 to the
 * listener, while a failure reports -1.
 */
package com.tencent.demotionsticker;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.ibg.library.ApplicationHolder;

import java.io.File;

public class StickerOutlineTask implements BitmapFrameCallback {
    private String historyKey;
    private String text;
    private int textIndex;
    private int outlineId;
    private Bitmap[] bitmaps;
    private float[][] outlines;
    private IndexChangeListener listener;
    /**
     * 轮廓加载模式，0从本地历史读取，其他值通过EmotionManager加载
     */
    int loadState = 0;

    /**
     * Both arrays hold two slots for a two-face build; the single-face paths fill only slot 0.
     */
    public StickerOutlineTask(String key, int resource, int state) {
        historyKey = key;
        outlineId = resource;
        loadState = state;
        outlines = new float[2][];
        bitmaps = new Bitmap[2];
        if (TextUtils.isEmpty(historyKey)
                || outlineId < 0 || state < 0) {
            notifyListener(-1);
        }
    }

    public StickerOutlineTask(String key, int resource, String text,
            int textIndex, int state) {
        this.historyKey = key;
        this.outlineId = resource;
        this.text = text;
        this.textIndex = textIndex;
        loadState = state;
        outlines = new float[2][];
        bitmaps = new Bitmap[2];
        if (TextUtils.isEmpty(historyKey)
                || outlineId < 0 || state < 0) {
            notifyListener(-1);
        }
    }

    public void setListener(IndexChangeListener type) {
        this.listener = type;
    }

    @Override
    public void onBitmapFrame(Bitmap bitmap, float[] outlineData, int code) {
        if (bitmap == null || outlineData == null) {
            notifyListener(-1);
        } else {
            this.outlines[0] = outlineData;
            this.bitmaps[0] = bitmap;
            EmotionManager.getInstance().setBuildData(this.bitmaps,
                    this.outlines);
            notifyListener(0);
        }
    }

    @Override
    public void onBitmapFrames(Bitmap[] bitmaps, float[][] outlineData,
            int[] codes) {
        if (bitmaps == null || outlineData == null) {
            notifyListener(-1);
        } else {
            this.outlines = outlineData;
            this.bitmaps = bitmaps;
            EmotionManager.getInstance().setBuildData(this.bitmaps,
                    this.outlines);
            notifyListener(0);
        }
    }

    /**
     * Does nothing when text is null or empty; otherwise it starts a two-face load with this
     * object as the callback.
     */
    public void startLoad() {
        if (this.text != null && !"".equals(this.text)) {
            EmotionManager.getInstance().loadDoubleFace(this.historyKey,
                    this.outlineId, this.text, this.textIndex, this);
        }
    }

    public void loadFromHistory() {
        if (this.loadState == 0) {
            // historyKey is used both as the preference key and as the image file path. A missing
            // entry yields the default "".
            String outlineStr = ApplicationHolder.getApplication()
                    .getSharedPreferences("HistoryOutlines", 0)
                    .getString(this.historyKey, "");
            if (outlineStr != null) {
                this.outlines[0] = FaceInfo.decodeOutlines(outlineStr);
            }
            this.bitmaps[0] = DemotionBitmapUtil.decodeFileScaled(new File(
                    this.historyKey), 800, 800, false);
            // Either a failed outline decode or a failed bitmap decode counts as failure.
            if (this.outlines[0] == null || this.bitmaps[0] == null) {
                notifyListener(-1);
            } else {
                EmotionManager.getInstance().setBuildData(this.bitmaps,
                        this.outlines);
                notifyListener(0);
            }
        } else {
            // Any non-zero state loads through EmotionManager, and the result arrives later
            // through the frame callbacks.
            EmotionManager.getInstance().loadFace(this.historyKey,
                    this.outlineId, this, true);
        }
    }

    /**
     * Events raised before setListener is called are dropped.
     */
    private void notifyListener(int type) {
        if (listener != null) {
            listener.onIndexChanged(type);
        }
    }
}
