/*
 * Each useProgram call binds the program, raises frameCount by one and uploads it to the
 * frameCounter uniform, so the ripple moves one step per draw; onProgramReady must run first to
 * find that uniform.
 */
package com.valtetor.filter;

import android.opengl.GLES20;

/**
 * Moving water ripples: the frame count goes to the shader on each draw, as in ShareFilmFilter.
 */
public class WaterWaveFilter extends BaseFilter {
	private int frameCounterLocation;

	private int frameCount = 0;

	public WaterWaveFilter() {
		super("WaterWave");
		this.filterParams = new int[] { GLSLRender.FILTER_27 };
	}

	@Override
	public void apply(QImage input, QImage output) {}

	@Override
	protected void onProgramReady() {
		frameCounterLocation = GLES20.glGetUniformLocation(programIds[programIds.length - 1], "frameCounter");
	}

	@Override
	public void useProgram() {
		super.useProgram();
		++frameCount;
		GLES20.glUniform1f(frameCounterLocation, frameCount);
	}
}
