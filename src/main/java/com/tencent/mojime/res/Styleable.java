package com.tencent.mojime.res;

import com.tencent.mojime.R;

/**
 * Attribute arrays of the custom views (res/values/attrs.xml); the views read them by index, in
 * the order the attributes are declared there.
 */
public final class Styleable {
    public static final int[] ACTION_BAR = R.styleable.ActionBar;
    public static final int[] PullableListView = R.styleable.PullableListView;
    public static final int[] SmoothHorizontalScrollListView = R.styleable.SmoothHorizontalScrollListView;
    public static final int[] STAMP_VIEW = R.styleable.StampView;
    public static final int[] TITLE_BAR_VIEW = R.styleable.TitleBarView;
    public static final int[] TRADITIONAL_STAMP_VIEW = R.styleable.TraditionalStampView;
}
