/*
 * Base for items placed in an ActionBar: each item builds its view lazily through createView, then
 * fills it from the icon and title it stores. setIcon and setTitle store values at any time, but
 * they call onIconChanged or onTitleChanged only once the view exists; before that, subclasses
 * apply the stored values in onViewCreated. setActionBar must run first, because it supplies the
 * context used for resource lookups and inflation.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

public abstract class ActionBarItem {

    protected Context context;
    protected View view;
    protected Drawable icon;
    protected CharSequence title;
    protected ActionBar actionBar;
    public int marginLeft = 0;
    public int marginRight = 0;
    public int marginTop = 0;
    public int marginBottom = 0;

    private int index;

    void setActionBar(ActionBar actionBar) {
        // Until this runs, context is null, so setIcon(int), setTitle(int) and inflation in
        // subclasses throw NullPointerException.
        context = actionBar.getContext();
        this.actionBar = actionBar;
    }

    void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    protected void onViewCreated() {
    }

    public View getView() {
        if (view == null) {
            // onViewCreated runs right after createView, so subclasses can copy the icon and title
            // that were set earlier into the new view; later calls return the same view.
            view = createView();
            onViewCreated();
        }
        return view;
    }

    protected void onViewAttached() {
    }

    protected abstract View createView();

    public LinearLayout.LayoutParams getLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public ActionBarItem setIcon(int resId) {
        return setIcon(context.getResources().getDrawable(resId));
    }

    public ActionBarItem setIcon(Drawable icon) {
        // The check compares references, so an equal but distinct Drawable still triggers
        // onIconChanged.
        if (icon != this.icon) {
            this.icon = icon;
            if (view != null) {
                onIconChanged();
            }
        }
        return this;
    }

    protected void onIconChanged() {

    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public ActionBarItem setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    public ActionBarItem setTitle(CharSequence title) {
        if (title != this.title) {
            this.title = title;
            if (view != null) {
                onTitleChanged();
            }
        }
        return this;
    }

    protected void onTitleChanged() {

    }

    public void setMargins(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }
}
