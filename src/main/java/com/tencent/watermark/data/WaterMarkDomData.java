/*
 * Holds what the template loader builds for one watermark, plus what display code adds later; it
 * has no logic beyond plain getters and setters over its fields.
 */
package com.tencent.watermark.data;

import android.view.View;

import com.tencent.watermark.ElementRegistry;
import com.tencent.watermark.FrameElement;
import com.tencent.watermark.WMRelativeLayout;

/**
 * One watermark read from its main template file: the element tree, the layout that shows it (made
 * by WatermarkShow on first display) and the template-wide settings.
 */
public class WaterMarkDomData {
    /**
     * Set by the loader to the parsed frame, which holds the whole element tree and its logic
     * overrides.
     */
    public FrameElement rootElement;
    public WMRelativeLayout rootLayout;
    /** The view the watermark is shown in; rootLayout once it exists. */
    public View rootView;
    /** The template's type (its frame's "type"); empty when it has none. */
    public String mWatermarkType = "";
    /**
     * Null unless the frame has a parameter attribute.
     */
    public DynamicImageParam dynamicImageParm;
    /** Elements drawn at each face by the full-screen face templates. */
    public ElementRegistry faceArrayElement;
    /** The frame's place in the viewport {left, top, width, height}, upright and turned. */
    public int[] layoutPos = new int[4];
    /**
     * Filled from the frame's originLand and sizeLand, or a copy of layoutPos when sizeLand is
     * absent.
     */
    public int[] layoutPosLand = new int[4];
    /**
     * Stays false unless the frame's snapPosition attribute is exactly 1.
     */
    private boolean snapPosition;
    private String shareTopic;

    /**
     * The parameter whose value picks the scene image of a face ("parameter" of the frame).
     */
    public static class DynamicImageParam {
        private final String paramName;

        public DynamicImageParam(String paramName) {
            this.paramName = paramName;
        }

        public String getParamName() {
            return paramName;
        }
    }

    /**
     * True when a switch to this watermark puts it back at its template position.
     */
    public boolean needSnapPostion() {
        return snapPosition;
    }

    public void setSnapPosition(boolean snapPosition) {
        this.snapPosition = snapPosition;
    }

    public String getShareTopic() {
        return shareTopic;
    }

    /**
     * The topic of the scene chosen in the watermark replaces the template's one.
     */
    public void setShareTopicByScene(String topic) {
        // Stores the value as given, null included.
        this.shareTopic = topic;
    }
}
