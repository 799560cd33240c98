/*
 * Shows the title in the TextView of layout_actionbar_item_text and also uses it as the content
 * description. The icon is stored by the base class but never displayed, since this class does not
 * override onIconChanged and onViewCreated ignores the icon.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mojime.R;

public class TextActionBarItem extends ActionBarItem {

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.layout_actionbar_item_text, actionBar, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        TextView textView = (TextView) view.findViewById(R.id.id_action_bar_item);
        textView.setText(title);
        textView.setContentDescription(title);
    }

    @Override
    protected void onTitleChanged() {
        super.onTitleChanged();
        TextView textView = (TextView) view.findViewById(R.id.id_action_bar_item);
        textView.setText(title);
        textView.setContentDescription(title);
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams() {
        // Sized to wrap its content and centred vertically, with margins read from the fields at
        // call time.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mLayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        return mLayoutParams;
    }
}
