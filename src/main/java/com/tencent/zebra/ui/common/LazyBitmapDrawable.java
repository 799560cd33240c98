/*
 * Drawable that can start without a bitmap and, when drawn, decodes a thumbnail of path on a new
 * thread. It swaps that thumbnail in as its own bitmap and posts an invalidate of the host view to
 * the main thread so the view repaints. The thumbnail size defaults to 100x100 and is read when
 * the decode thread runs.
 */
package com.tencent.zebra.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import java.lang.reflect.Method;

public class LazyBitmapDrawable extends BitmapDrawable {
    protected String path;
    private Context context;
    private int thumbWidth;
    private int thumbHeight;
    private View view;

    public LazyBitmapDrawable(Context context, Bitmap bitmap, View view) {
        super(context.getResources(), bitmap);
        this.context = context;
        thumbWidth = 100;
        thumbHeight = 100;
        this.view = view;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Loading starts only when the current bitmap is missing or recycled and a path has been set.
     */
    protected void loadIfNeeded(Canvas canvas) {
        Bitmap b = getBitmap();
        if ((b == null || b.isRecycled()) && path != null) {
            loadInBackground(canvas);
        }
    }

    private void loadInBackground(final Canvas canvas) {
        Runnable runable = new Runnable() {

            @Override
            public void run() {
                // This runs off the UI thread, and the decoded thumbnail is also stored in
                // BitmapCache under path.
                Bitmap bitmap = BitmapUtils2.decodeThumbnail(path, thumbWidth, thumbHeight);
                if (bitmap != null) {
                    BitmapCache.put(path, bitmap);
                    try {
                        // BitmapDrawable.setBitmap is not public, so it is called via reflection
                        Method method = BitmapDrawable.class.getDeclaredMethod("setBitmap", Bitmap.class);
                        method.setAccessible(true);
                        // The bitmap is replaced in place on this same drawable object. If
                        // reflection fails, the thumbnail stays cached but the view is not
                        // invalidated.
                        method.invoke(LazyBitmapDrawable.this, bitmap);
                    } catch (Exception e) {
                        return;
                    }
                    // invalidate has to run on the UI thread, so it is posted to the main looper
                    // of context. The view's next draw then paints the new bitmap.
                    Handler hanlder = new Handler(context.getMainLooper());
                    hanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            LazyBitmapDrawable.this.view.invalidate();
                        }
                    });
                }
            }
        };
        new Thread(runable).start();

    }

    @Override
    public void draw(Canvas canvas) {
        loadIfNeeded(canvas);
        // Until a bitmap is loaded, draw paints nothing instead of handing a null or recycled
        // bitmap to BitmapDrawable.draw.
        if (getBitmap() == null || getBitmap().isRecycled())
            return;
        super.draw(canvas);
    }

    private void drawBitmapDirect(Canvas canvas) {
        super.draw(canvas);
    }

}
