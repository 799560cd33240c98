/*
 * Wraps an ImageView around a GIF decoder and ties its playback to a shared GifManager. loadGif
 * reads the file's bytes into a new GifReader. While a decoder exists, register and unregister add
 * this view to the manager and remove it again. Both view and window visibility changes drive
 * those two calls, and start/pause drive them on request. recycle ends the cycle by leaving the
 * manager and releasing the decoder.
 */
package com.tencent.zebra.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ibg.utils.utils.FileUtils;

import java.io.File;

/**
 * Gif的ImageView控件
 * 
 *
 */
public class GifView extends ImageView {

    /** GIF解释类 */
    public GifReader decoder = null;

    public String gifPath = "";

    public Context context = null;
    private boolean playing;

    /**
     * 构造函数
     * 
     * @param context
     */
    public GifView(Context context) {
        super(context);
        this.context = context;
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Gif文件的读取方法
     * 
     * @param str
     */
    public void loadGif(String str) {
        if (str == null || str.trim().equals(""))
            return;
        // Reloading the same path is skipped, so the current decoder and its registration are
        // kept.
        if (str.equals(gifPath)) {
            return;
        }
        this.gifPath = str;
        java.io.File file = new File(gifPath);
        byte[] gif_buf = FileUtils.readBytes(file);
        decoder = new GifReader();

        // A file that could not be read still leaves an empty decoder in place, which is enough
        // for register to add the view.
        if (gif_buf != null) {
            decoder.setData(gif_buf);
        }

    }

    public void recycle() {
        // Must run before the decoder is cleared, since unregister only reaches GifManager while
        // decoder is non-null.
        unregister();
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    public void start() {
        register();
        playing = true;
    }

    public void pause() {
        unregister();
        playing = false;
    }

    /**
     * 如果图片在界面上可见，通知GifManager注册播放动画
     */
    public void register() {
        if (decoder != null) {
            GifManager.getInstance().addView(this);
        }
    }

    public void unregister() {
        if (decoder != null) {
            GifManager.getInstance().removeView(this);
            // The flag is cleared only here, so it stays unchanged when there is no decoder.
            playing = false;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                unregister();
                break;
            case View.VISIBLE:
                register();
                break;
        }
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        // Mirrors setVisibility for the window, so a view in a hidden window stops being driven by
        // GifManager.
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                unregister();
                break;
            case View.VISIBLE:
                register();
                break;
        }
        super.dispatchWindowVisibilityChanged(visibility);
    }
}
