/*
 * Shows the item's icon in the ImageView of layout_actionbar_item_image and uses the title only as
 * that view's content description. The layout is inflated against the action bar without being
 * attached to it. Icon and title are pushed into the view when it is created and again on each
 * change.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mojime.R;

public class ImageActionBarItem extends ActionBarItem {

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.layout_actionbar_item_image, actionBar, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        ImageView icon = (ImageView) view.findViewById(R.id.id_action_bar_item);
        icon.setImageDrawable(this.icon);
        icon.setContentDescription(title);
    }

    @Override
    protected void onTitleChanged() {
        super.onTitleChanged();
        view.findViewById(R.id.id_action_bar_item).setContentDescription(title);
    }

    @Override
    protected void onIconChanged() {
        super.onIconChanged();
        ((ImageView) view.findViewById(R.id.id_action_bar_item)).setImageDrawable(icon);
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams() {
        // Built fresh on each call, so margins changed through setMargins apply the next time a
        // caller asks for params; the item is centred vertically.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mLayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        return mLayoutParams;
    }
}
