/*
 * Filter drawn by native program FILTER_3 with one extra lookup texture on texture unit 1. When
 * setupProgram calls onProgramReady, the class finds the sampler uniform, creates the texture and
 * uploads the bitmap whose resource id is held in beautyLevel. bindUniforms points the sampler at
 * unit 1, and releaseResources deletes the texture. apply and renderImages are empty here.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class BeautyFilter extends BaseFilter {
	
	int inputTextureLocation;
	
	private int[] textureIds = new int[]{0};
	
	/**
	 * Resource id passed to FilterManager.loadBitmap. A new value is only uploaded at the next
	 * setupProgram.
	 */
	private int beautyLevel = FilterParams.Textures.beautyTexture;
	
	private int smoothLevel = 1;
	
	public BeautyFilter() {
        super("BeautyFilter");
        filterParams = new int[]{GLSLRender.FILTER_3};
    }
	
	@Override
	public void apply(QImage input, QImage output) {}
	
	public void processBuffers(int[] frameBuffers, int[] textureBuffers, int width, int height) {
		
	}
	
	@Override
	public void renderImages(QImage input, QImage output){}
	
	/**
	 * glDeleteTextures ignores the name 0, so calling this before any setup or twice in a row
	 * deletes nothing.
	 */
	@Override
	public void releaseResources(){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glDeleteTextures(1, textureIds, 0);
		textureIds[0] = 0;
	}
	
	@Override
	public void onProgramReady() {
		// Looks up the uniform in the last program id, the same program that useProgram binds.
		inputTextureLocation = GLES20.glGetUniformLocation(this.programIds[(this.programIds.length - 1)], "inputImageTexture2");
    	
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        
        GLES20.glGenTextures(1, textureIds, 0);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);    
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);    
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);    
        
        // The bitmap is recycled right after upload because texImage2D has already copied its
        // pixels into the GL texture.
        Bitmap bitmap = FilterManager.loadBitmap(getBeautyLevel());	        
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);	        
        bitmap.recycle();
	}

	@Override
	public void bindUniforms(int animationPhase) {
		// Sampler value 1 matches GL_TEXTURE1, where onProgramReady bound the texture.
		GLES20.glUniform1i(this.inputTextureLocation, 1);
	}
	
	public int getBeautyLevel() {
		return beautyLevel;
	}
	
	public void setBeautyLevel(int beautyLevel) {
		this.beautyLevel = beautyLevel;
	}
	
	public int getSmoothLevel() {
		return smoothLevel;
	}

	public void setSmoothLevel(int smoothLevel) {
		this.smoothLevel = smoothLevel;
	}
}
