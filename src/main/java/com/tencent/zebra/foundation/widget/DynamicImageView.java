/*
 * Thin subclass whose only addition, setRatio, passes its value straight to
 * PowerImageView.setAngle, so the ratio is taken as an angle.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;

/**
 * Image of a face-driven element, turned by the angle of its face (DynamicImageElement.ratio holds
 * the face's angle).
 */
public class DynamicImageView extends PowerImageView {

    public DynamicImageView(Context context) {
        super(context);
    }

    public void setRatio(float ratio) {
        setAngle(ratio);
    }
}
