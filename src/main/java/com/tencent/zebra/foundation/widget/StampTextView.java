/*
 * Specialises StampView for plain text by zeroing the inherited stroke width, ring padding and
 * text padding, then asks the base class to update its layout. The text size is kept in the
 * inherited stampSize field, and getTextSize reads it back as an int.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;

public class StampTextView extends StampView {

    public StampTextView(Context context) {
        this(context, null);
    }

    public StampTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StampTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeWidth = 0;
        ringPadding = 0;
        textPadding = 0;
        super.updateLayout();
    }


    public void setTextSize(int textSize) {
        stampSize = textSize;
        super.updateLayout();
    }

    public CharSequence getText() {
        return this.text;
    }

    public void setTextColor2(int textColor) {
        textSize = textColor;
        super.updateLayout();
    }

    public int getTextSize() {
        return (int) stampSize;
    }


}
