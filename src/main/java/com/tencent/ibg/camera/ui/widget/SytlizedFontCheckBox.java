package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.ibg.utils.utils.FontUtils;

/**
 * A text with a check mark at its left; a click on it turns the mark over. The mark drawable shows
 * the checked state (state_checked).
 */
public class SytlizedFontCheckBox extends TextView {

    public interface OnCheckChangedListener {
        void onCheckChanged(SytlizedFontCheckBox checkBox, boolean checked);
    }

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private OnCheckChangedListener listener;

    public SytlizedFontCheckBox(Context context) {
        super(context);
        init();
    }

    public SytlizedFontCheckBox(Context context, AttributeSet set) {
        super(context, set);
        FontUtils.applyFont(this, set);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheckState(!checked);
            }
        });
    }

    public void setCheckDrawable(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Sets the mark without telling the listener.
     */
    public void setInitialChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    /**
     * Sets the mark and tells the listener.
     */
    public void setCheckState(boolean checked) {
        setInitialChecked(checked);
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
