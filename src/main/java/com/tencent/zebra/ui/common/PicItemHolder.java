/*
 * Holder for one picture cell. It finds the picture, selection-mark and cover views in the cell
 * layout. updateSelection shows or hides the mark and cover depending on select mode and on
 * whether the cell's position is in the selected list.
 */
package com.tencent.zebra.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mojime.R;

import java.util.List;

public class PicItemHolder {
    /**
     * This flag is only stored and returned through setSelected and isSelected. updateSelection
     * does not read it.
     */
    public boolean selected = false;
    public String picPath;
    public ImageView picView;
    public ImageView selectedView;
    public View coverView;

    private Context context;
    /**
     * A change made through setSelectMode shows only after the next updateSelection call.
     */
    private boolean selectMode = false;

    public PicItemHolder(Context context, View view, String picPath) {
        this.context = context;
        picView = (ImageView) view.findViewById(R.id.jigsaw_pic);
        selectedView = (ImageView) view.findViewById(R.id.pic_selected);
        coverView = view.findViewById(R.id.pic_selected_cover);
        this.picPath = picPath;
    }

    public void updateSelection(Integer position, List<Integer> selectedIds) {
        if (selectMode) {
            selectedView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
        } else {
            selectedView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }
        // The position is matched by Integer equality. An unselected cell always hides the cover,
        // so the cover shows only for selected cells while in select mode.
        if (selectedIds.contains(position)) {
            selectedView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_selected));
        } else {
            selectedView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_not_selected));
            coverView.setVisibility(View.GONE);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

}
