/*
 * A ToggleButton that applies the font named by its XML attributes through FontUtils when
 * inflated; created in code from only a context, it keeps the default font.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.tencent.ibg.utils.utils.FontUtils;

public class StylizedFontToggleButton extends ToggleButton {


    public StylizedFontToggleButton(Context context) {
        super(context);
    }
    public StylizedFontToggleButton(Context context, AttributeSet set) {
        super(context, set);
        FontUtils.applyFont(this, set);
    }
    public StylizedFontToggleButton(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        FontUtils.applyFont(this, set);
    }
}
