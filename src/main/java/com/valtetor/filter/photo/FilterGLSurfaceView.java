/*
 * Adds nothing to GLSurfaceView except the two constructors, the second of which lets the view be
 * inflated from a layout with attributes.
 */
package com.valtetor.filter.photo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface a FilterProcessor renders photos on; the activity pauses and resumes it with
 * its own lifecycle.
 */
public class FilterGLSurfaceView extends GLSurfaceView {
	public FilterGLSurfaceView(Context context) {
		super(context);
	}

	public FilterGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
