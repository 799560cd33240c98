package com.tencent.mojime;

/**
 * Resource tables read by index (res/values/attrs.xml).
 */
public final class ResourceTable {
    public static final class Styleable {
        public static final int[] VerticalTextView = R.styleable.VerticalTextView;
    }
}
