/*
 * Holds one sprite of an animated page: a drawable with a position, size, alpha and optional clip
 * rectangle, which draw paints onto a canvas. Setters return the object so a sprite can be built
 * in one chain. They also serve as the x, y and alpha properties that the page's ObjectAnimators
 * set by name on each frame.
 */
package com.tencent.ibg.camera.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AnimationDrawableObject {

    private Drawable mDrawable;
    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    /**
     * Full opacity by default; Drawable alpha runs from 0 to 255.
     */
    private int mAlpha = 0xff;
    /**
     * Null means no clipping. The rectangle is in canvas coordinates, not relative to the sprite.
     */
    private Rect mRect;

    public AnimationDrawableObject setClipRect(Rect clipRect) {
        mRect = clipRect;
        return this;
    }

    public AnimationDrawableObject setDrawable(Drawable drawable) {
        mDrawable = drawable;
        return this;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public AnimationDrawableObject setX(float x) {
        mX = x;
        return this;
    }

    public float getX() {
        return mX;
    }

    public AnimationDrawableObject setY(float y) {
        mY = y;
        return this;
    }

    public float getY() {
        return mY;
    }

    public AnimationDrawableObject setWidth(float width) {
        mWidth = width;
        return this;
    }

    public float getWidth() {
        return mWidth;
    }

    public AnimationDrawableObject setHeight(float height) {
        mHeight = height;
        return this;
    }

    public float getHeight() {
        return mHeight;
    }

    public AnimationDrawableObject setAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public int getAlpha() {
        return mAlpha;
    }

    protected void draw(Canvas canvas) {
        // Save and restore keep this sprite's clip from carrying over to the sprites drawn after
        // it.
        canvas.save();
        if (mRect != null) {
            canvas.clipRect(mRect);
        }
        // Bounds are truncated to int. For example, x=10.7 and width=20.6 give left 10 and right
        // 31.
        mDrawable.setBounds((int) mX, (int) mY, (int) (mX + mWidth), (int) (mY + mHeight));
        mDrawable.setAlpha(mAlpha);
        mDrawable.draw(canvas);
        canvas.restore();
    }
}
