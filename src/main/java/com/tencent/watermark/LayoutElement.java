/*
 * Contract for elements that refresh their data with update and place their views with layout2.
 */
package com.tencent.watermark;

import android.content.Context;
import android.view.ViewGroup;

public interface LayoutElement {

    void update();

    void layout2(final ViewGroup superView, final int angle, final boolean viewVisible, final int reverseAngle, final Context context);

}
