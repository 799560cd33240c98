/*
 * The constructors that take a rotation and container size call resetState first, because it also
 * zeroes the container size, and only then store their arguments. The other constructors leave
 * rotation at 0, so the view lays out and measures like a plain ImageView. setLayoutParams must
 * run before onMeasure for the swap to apply, since it captures the original width and height and
 * sets the layoutAdjusted flag that onMeasure checks. For 90 and 270 the params must be
 * RelativeLayout.LayoutParams, because they are cast without a check.
 */
package com.tencent.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Image view that can be laid out as if turned by 90 or 270 degrees inside a container of known
 * size. It swaps the margins once in setLayoutParams, then, when turned and given exact sizes,
 * reports the stored layout height as its measured width and the stored width as its measured
 * height.
 */
public class RotateableImageView
        extends ImageView
{
    /**
     * Only 90 and 270 change behaviour; any other value leaves params and measurement untouched.
     */
    int rotation = 0;
    boolean layoutAdjusted = false;
    private int containerWidth = 0;
    private int containerHeight = 0;
    /**
     * The unrotated height and width from the first params, later reported swapped as the measured
     * size.
     */
    private int originalHeight = 0;
    private int originalWidth = 0;
    /**
     * The four margins read in setLayoutParams; which side each one holds depends on the rotation.
     */
    private int firstMargin = 0;
    private int secondMargin = 0;
    private int thirdMargin = 0;
    private int fourthMargin = 0;

    public RotateableImageView(Context context)
    {
        super(context);
    }

    public RotateableImageView(Context context, int rotation, int containerWidth, int containerHeight)
    {
        super(context);
        resetState();
        this.rotation = rotation;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    public RotateableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RotateableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public RotateableImageView(Context context, AttributeSet attrs, int rotation, int containerWidth, int containerHeight)
    {
        super(context, attrs);
        resetState();
        this.rotation = rotation;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    public RotateableImageView(Context context, AttributeSet attrs, int defStyle, int rotation, int containerWidth, int containerHeight)
    {
        super(context, attrs, defStyle);
        resetState();
        this.rotation = rotation;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    private void resetState()
    {
        this.layoutAdjusted = false;
        this.originalHeight = 0;
        this.originalWidth = 0;
        this.containerWidth = 0;
        this.containerHeight = 0;
        this.firstMargin = 0;
        this.secondMargin = 0;
        this.thirdMargin = 0;
        this.fourthMargin = 0;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // Only the first call rotates the margins to match the view's rotation.
        if (!this.layoutAdjusted) {
            switch (this.rotation) {
                default:
                    break;
                // For 90, the new top takes the old left and the new right the old top. The new
                // left takes the old bottom, or fills the rest of the container width when that
                // was 0. Example: container 1080x1920, view 200 wide and 100 high, margins left
                // 30, top 40, right 0, bottom 0. This gives top 30, right 40, left 1080-100-40 =
                // 940 and bottom 1920-200-30 = 1690, and 940+100+40 = 1080.
                case 90:
                    this.originalHeight = params.height;
                    this.originalWidth = params.width;
                    this.firstMargin = ((RelativeLayout.LayoutParams)params).bottomMargin;
                    this.secondMargin = ((RelativeLayout.LayoutParams)params).leftMargin;
                    this.thirdMargin = ((RelativeLayout.LayoutParams)params).topMargin;
                    this.fourthMargin = ((RelativeLayout.LayoutParams)params).rightMargin;

                    ((RelativeLayout.LayoutParams)params).topMargin = this.secondMargin;
                    ((RelativeLayout.LayoutParams)params).rightMargin = this.thirdMargin;
                    if (firstMargin == 0) {
                        ((RelativeLayout.LayoutParams)params).leftMargin = (this.containerWidth - this.originalHeight - ((RelativeLayout.LayoutParams)params).rightMargin);
                    } else {
                        ((RelativeLayout.LayoutParams)params).leftMargin = firstMargin;
                    }
                    if (fourthMargin == 0) {
                        ((RelativeLayout.LayoutParams)params).bottomMargin = (this.containerHeight - this.originalWidth - ((RelativeLayout.LayoutParams)params).topMargin);
                    } else {
                        ((RelativeLayout.LayoutParams)params).bottomMargin = fourthMargin;
                    }
                    break;
                // For 270, the new bottom takes the old left and the new left the old top. A zero
                // old right or bottom is replaced by what remains of the container height or width
                // after the turned size and the opposite margin.
                case 270:
                    this.originalHeight = params.height;
                    this.originalWidth = params.width;
                    this.firstMargin = ((RelativeLayout.LayoutParams)params).topMargin;
                    this.secondMargin = ((RelativeLayout.LayoutParams)params).rightMargin;
                    this.thirdMargin = ((RelativeLayout.LayoutParams)params).bottomMargin;
                    this.fourthMargin = ((RelativeLayout.LayoutParams)params).leftMargin;

                    ((RelativeLayout.LayoutParams)params).bottomMargin = this.fourthMargin;
                    ((RelativeLayout.LayoutParams)params).leftMargin = this.firstMargin;
                    if (secondMargin == 0) {
                        ((RelativeLayout.LayoutParams)params).topMargin = (this.containerHeight - this.originalWidth - ((RelativeLayout.LayoutParams)params).bottomMargin);
                    } else {
                        ((RelativeLayout.LayoutParams)params).topMargin = this.secondMargin;
                    }
                    if (thirdMargin == 0) {
                        ((RelativeLayout.LayoutParams)params).rightMargin = (this.containerWidth - this.originalHeight - ((RelativeLayout.LayoutParams)params).leftMargin);
                    } else {
                        ((RelativeLayout.LayoutParams)params).rightMargin = this.thirdMargin;
                    }
                    break;
                }
            // Set for every rotation, so later calls pass their params through unchanged and
            // onMeasure keeps using the first captured sizes.
            this.layoutAdjusted = true;
        }
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The superclass measures first, so ImageView's own measuring still runs; its result is
        // then overridden for turned views.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a turned view, the exact width and height captured in setLayoutParams are swapped
        // here so the measured box matches the turned footprint.
        if ((this.rotation == 90 || this.rotation == 270) && this.layoutAdjusted
                && this.originalHeight >= 0 && this.originalWidth >= 0) {
            // The >= 0 checks exclude MATCH_PARENT (-1) and WRAP_CONTENT (-2), which carry no
            // fixed size to swap.
            setMeasuredDimension(this.originalHeight, this.originalWidth);
        }
    }
}
