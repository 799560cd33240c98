/*
 * Aligns a group of child nodes horizontally inside this node's width. super.layout2 runs first,
 * and the span of the children is then measured from their minimum positions and maximum sizes.
 * Every child's image view, and its button view when present, is shifted by the alignment offset
 * and the root frame offset, then given the landscape layout and scaling. Child ImageElements
 * leave these frame offsets out when their parent is a LayoutElement2, so they are added only
 * here.
 */
package com.tencent.watermark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.zebra.util.log.FileLogger;

public class LayoutElement2 extends WaterMarkNode {
    private static final String TAG = "LayoutElement";
	/**
	 * Accepts "center", "left" or "right"; any other value leaves the alignment offset at 0.
	 */
	public String align;
	
	@Override
	public void layout2(ViewGroup parent, int orientation, boolean isWatermarkOn, int oldOrientation, Context context) {
		markChanged(orientation, isWatermarkOn);
		FileLogger.verbose(TAG, "layout() this = " + this + " ; dirty = " + needsLayout);
		// Even when clean, the call is passed on to super.
		if (!needsLayout) {
			super.layout2(parent, orientation, isWatermarkOn, oldOrientation, context);
		} else {
			visible = isWatermarkOn ? true : false;
			super.layout2(parent, orientation, isWatermarkOn, oldOrientation, context);
			// -1 marks "not set yet", so the first child always sets each bound.
			int marginLeftLowPos = -1, marginLeftHighPos = -1, x_1 = -1, y_1 = -1;
			int index = isWatermarkOn ? orientation : oldOrientation;
			int x, y ;
			x = KeyConstants.getInt(properties, index == 0 ? 7 : 3);
			y = KeyConstants.getInt(properties, index == 0 ? 8 : 4);
			int width = KeyConstants.getInt(properties, index == 0 ? 9 : 5);
			int height = KeyConstants.getInt(properties, index == 0 ? 10 : 6);
            int frame_offset_x = KeyConstants.getInt(getRoot().properties, index == 0 ? 7 : 3);
            int frame_offset_y = KeyConstants.getInt(getRoot().properties, index == 0 ? 8 : 4);
            int frame_width = KeyConstants.getInt(getRoot().properties, index == 0 ? 9 : 5);
            int frame_height = KeyConstants.getInt(getRoot().properties, index == 0 ? 10 : 6);
			
			lastIndex = orientation;
            for (int i = 0; i < getChildren().size(); i++) {
				WaterMarkNode subView = (WaterMarkNode) getChildren().get(i);
				int subView_x = subView.getMinPosition()[0];
				int subView_y = subView.getMinPosition()[1];
				int subView_width = subView.getMaxSize()[0];
				int subView_height = subView.getMaxSize()[1];
				// Keeps the smallest first entry of getMinPosition and the largest first entry of
				// getMaxSize over all children.
				if (marginLeftLowPos > subView_x || marginLeftLowPos == -1) {
					marginLeftLowPos = subView_x;
				}
				if (x_1 > subView_y || x_1 == -1) {
					x_1 = subView_y;
				}
				if (marginLeftHighPos < subView_width || marginLeftHighPos == -1) {
					marginLeftHighPos = subView_width;
				}
				if (y_1 < subView_height || y_1 == -1) {
					y_1 = subView_height;
				}
			}
			// For example, width 300 with a child span of 100 gives an offset of 100 for center
			// and 200 for right.
			int sub_width_all = marginLeftHighPos - marginLeftLowPos;
			int _marginLeft = 0;

			if ("center".equals(align)) {
				_marginLeft = (width - sub_width_all) / 2;
			} else if ("left".equals(align)) {
				_marginLeft = 0;
			} else if ("right".equals(align)) {
				_marginLeft = width - sub_width_all;
			}
            for (int i = 0; i < getChildren().size(); i++) {
				WaterMarkNode subView = (WaterMarkNode) getChildren().get(i);
				View subViewFirst = subView.firstView;
				View subViewSecond = subView.secondView;
				// Each child must already have a first view with RelativeLayout params, or this
				// cast or dereference fails.
				RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) subViewFirst.getLayoutParams();
                imgParams.leftMargin += _marginLeft;
                imgParams.topMargin += frame_offset_y;
                imgParams.leftMargin += frame_offset_x;
                if (subViewSecond != null) {
					RelativeLayout.LayoutParams imgParams2 = (RelativeLayout.LayoutParams) subViewSecond.getLayoutParams();
                    imgParams2.leftMargin += _marginLeft;
                    imgParams2.topMargin += frame_offset_y;
                    imgParams2.leftMargin += frame_offset_x;
                }
				// Landscape layout is applied per child only at orientation 90, after the offsets
				// have been added.
				if (orientation == 90) {
					subView.applyLayout(orientation);
				}
				scaleView(subViewFirst, orientation, isWatermarkOn, oldOrientation);
				scaleView(subViewSecond, orientation, isWatermarkOn, oldOrientation);

			}
			needsLayout = false;
		}
	}
	
	@Override
	public void update() {
		FileLogger.verbose(TAG, "refreshContent() this = " + this);
		super.update();
	}
	
	@Override
	public String toString() {
		return "LayoutElement { mAlign=\'" + align + "\' }";
	}
}
