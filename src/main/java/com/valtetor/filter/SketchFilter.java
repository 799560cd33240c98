/*
 * onProgramReady looks up the samplers inputImageTexture2 to 4 in the last entry of programIds and
 * uploads one texture per resource; bindUniforms points those samplers at units 1 to 3, and
 * releaseResources deletes the textures.
 */
package com.valtetor.filter;

import android.opengl.GLES20;

/**
 * Sketch look: three drawing textures from raw resources on units 1 to 3, on program 38.
 */
public class SketchFilter extends BaseFilter {
	private int[] textureResIds;

	private int[] textureIds = new int[] { 0, 0, 0 };

	private int[] textureLocations = new int[3];

	public SketchFilter(String name, int texture1Res, int texture2Res, int texture3Res) {
		super(name);
		this.filterParams = new int[] { GLSLRender.FILTER_38 };
		this.textureResIds = new int[] { texture1Res, texture2Res, texture3Res };
	}

	@Override
	public void apply(QImage input, QImage output) {}

	@Override
	public void releaseResources() {
		GLES20.glDeleteTextures(3, textureIds, 0);
		// The ids are zeroed after deletion, and glDeleteTextures ignores 0, so a second release
		// does nothing.
		textureIds[0] = textureIds[1] = textureIds[2] = 0;
	}

	@Override
	protected void onProgramReady() {
		int program = programIds[programIds.length - 1];
		for (int i = 0; i < 3; i++) {
			textureLocations[i] = GLES20.glGetUniformLocation(program, "inputImageTexture" + (i + 2));
			// Each texture is created while its own unit (1, 2 or 3) is active, matching the unit
			// numbers that bindUniforms sets.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
			textureIds[i] = FilterManager.createTexture(textureResIds[i]);
		}
	}

	@Override
	public void bindUniforms(int animationPhase) {
		for (int i = 0; i < 3; i++) {
			GLES20.glUniform1i(textureLocations[i], i + 1);
		}
	}
}
