/* Stand-in for the com.ant.liao GIF view library: decodes the GIF with the app's own decoder
 * (com.tencent.zebra.util.loadimage.GifDecoder) and shows its frames in turn, each for its delay.
 * a(int), a(int, int) and a(GifImageType) are the library's short names of setGifImage(int),
 * setShowDimension and setGifImageType. */
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.zebra.ui.common.GifReader;
import com.tencent.zebra.util.loadimage.GifDecoder;
import com.valtetor.filter.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    public enum GifImageType {
        WAIT_FINISH, SYNC_DECODER, COVER
    }

    private GifReader reader;
    private int frameIndex;
    private int showWidth = -1;
    private int showHeight = -1;
    private final Rect target = new Rect();

    private final Runnable nextFrame = new Runnable() {
        public void run() {
            frameIndex = (frameIndex + 1) % reader.frames.size();
            invalidate();
            scheduleNextFrame();
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decoding runs on the calling thread before this returns, unlike the library's GifView, which
     * decodes on a thread of its own.
     */
    public void setGifImage(byte[] data) {
        removeCallbacks(nextFrame);
        if (reader != null) {
            reader.release();
        }
        reader = new GifReader();
        reader.setData(data);
        new GifDecoder().decode(reader);
        frameIndex = 0;
        requestLayout();
        invalidate();
        scheduleNextFrame();
    }

    public void setGifImage(int resId) {
        try {
            InputStream in = getResources().openRawResource(resId);
            byte[] data = StreamUtils.readBytes(in);
            in.close();
            setGifImage(data);
        } catch (IOException e) {
            setGifImage(new byte[0]);
        }
    }

    public void a(int resId) {
        setGifImage(resId);
    }

    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
        requestLayout();
    }

    public void a(int width, int height) {
        setShowDimension(width, height);
    }

    /** Frames are all decoded before the first is shown, whatever the type. */
    public void setGifImageType(GifImageType type) {
    }

    public void a(GifImageType type) {
        setGifImageType(type);
    }

    private void scheduleNextFrame() {
        if (reader.frames.size() > 1) {
            postDelayed(nextFrame, reader.frames.get(frameIndex).delay);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = showWidth > 0 ? showWidth : reader == null ? 1 : reader.width;
        int height = showHeight > 0 ? showHeight : reader == null ? 1 : reader.height;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (reader == null || reader.frames.isEmpty()) {
            return;
        }
        target.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(reader.frames.get(frameIndex).bitmap, null, target, null);
    }
}
