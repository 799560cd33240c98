/*
 * An EditText that applies the font named by its XML attributes through FontUtils when inflated;
 * created in code from only a context, it keeps the default font.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tencent.ibg.utils.utils.FontUtils;

public class StylizedFontEditText extends EditText {


    public StylizedFontEditText(Context context) {
        super(context);
    }
    public StylizedFontEditText(Context context, AttributeSet set) {
        super(context, set);
        FontUtils.applyFont(this, set);
    }
    public StylizedFontEditText(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        FontUtils.applyFont(this, set);
    }
}
