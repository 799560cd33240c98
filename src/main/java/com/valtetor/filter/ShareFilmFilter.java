/*
 * Single-pass shader filter whose uniforms change on every use: each useProgram call bumps a frame
 * counter and sends it along with two fresh random 2D coordinates. onProgramReady must run first
 * so the uniform locations are valid; the other hooks do nothing.
 */
package com.valtetor.filter;

import android.opengl.GLES20;

public class ShareFilmFilter extends BaseFilter {
	private int[] textureIds = { 0 };
	
	private int randomCoord1Location;
	private int randomCoord2Location;
	private int frameCounterLocation;
	int textureLocation;
	/**
	 * Counts useProgram calls and is sent to the shader as a float.
	 */
	private int frameCount = 0;

	public ShareFilmFilter() {
		super("ShareFilm_1");
		
		this.filterParams = new int[]{GLSLRender.FILTER_26};

	}

    @Override
    public void releaseResources() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glDeleteTextures(1, textureIds, 0);
        textureIds[0] = 0;
    }
    
    @Override
	public void onProgramReady() {
		// All three locations are taken from the first program, since this filter has a single
		// pass.
		this.randomCoord1Location =  GLES20.glGetUniformLocation(programIds[0], "randomCoord1");
		this.randomCoord2Location =  GLES20.glGetUniformLocation(programIds[0], "randomCoord2");
		this.frameCounterLocation =  GLES20.glGetUniformLocation(programIds[0], "frameCounter");
	}

	@Override
	public void apply(QImage QImageSrc, QImage QImageDest) {
	}

	@Override
	public void bindUniforms(int index) {
	}

	@Override
	public void renderImages(QImage QImageSrc, QImage QImageDest) {
	}
	
	@Override
	public void useProgram() {
		// glUniform calls apply to the program that is currently in use, so they come after
		// super.useProgram().
		super.useProgram();
		
		// Incremented before upload, so the first frame sends 1.
		++frameCount;
		
		GLES20.glUniform2f(randomCoord1Location, (float) Math.random(), (float) Math.random());
		GLES20.glUniform2f(randomCoord2Location, (float) Math.random(), (float) Math.random());
		GLES20.glUniform1f(this.frameCounterLocation, frameCount);
	}

	public void prepareBuffers(int[] textures, int[] framebuffers, int w, int h) {
	}
}
