/*
 * Skin filters that all run native program FILTER_39 and differ only in the integer "flag"
 * uniform, which the factory methods set to 0 through 4. onProgramReady finds the sampler and flag
 * uniforms in the last program id and uploads the skin texture on unit 1. bindUniforms binds that
 * program and sets sampler 1 and the flag. releaseResources deletes the texture.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class SkinFilter extends BaseFilter {

	int textureLocation;
	
	int flagLocation;
	
	
	private int[] textureIds = new int[]{0};
	
	/**
	 * Sent unchanged as the "flag" uniform. The factories use values 0 to 4.
	 */
	int flag;
	
	public SkinFilter(String name, int flag) {
		super(name);
		this.filterParams = new int[]{GLSLRender.FILTER_39};
		this.flag = flag;
	}

	public static SkinFilter createSmoothSkin() {
		return new SkinFilter("SmoothSkinFilter", 0);
	}
	
	public static SkinFilter createFreshBeauty() {
		return new SkinFilter("FreshBeautyFilter", 1);
	}
	
	public static SkinFilter createSweetPleasant() {
		return new SkinFilter("SweetPleasantFilter", 2);
	}
	
	public static SkinFilter createDepthWhitening() {
		return new SkinFilter("DepthWhiteningFilter", 3);
	}
	
	public static SkinFilter createEclecticRedLips() {
		return new SkinFilter("EclecticRedLipsFilter", 4);
	}
	
	
	/**
	 * glDeleteTextures ignores the name 0, so calling this before setup or twice in a row deletes
	 * nothing.
	 */
	@Override
	public void releaseResources(){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glDeleteTextures(1, textureIds, 0);
		textureIds[0] = 0;
	}
	
	/**
	 * The program is bound here because glUniform* writes to the current program; without it the
	 * values could land in another filter's program.
	 */
	@Override
	public void bindUniforms(int animationPhase) {
		GLES20.glUseProgram(programIds[(programIds.length - 1)]);
		GLES20.glUniform1i(this.textureLocation, 1);
		GLES20.glUniform1i(this.flagLocation, flag);
	}
	
	@Override
	public void apply(QImage input, QImage output) {}
	
	@Override
	public void onProgramReady() {
		this.textureLocation = GLES20.glGetUniformLocation(programIds[(programIds.length - 1)], "inputImageTexture2");
    	
    	this.flagLocation = GLES20.glGetUniformLocation(programIds[(programIds.length - 1)], "flag");
    	
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        
        GLES20.glGenTextures(1, textureIds, 0);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);    
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);    
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);    
        
        Bitmap bitmap = FilterManager.loadBitmap(FilterParams.Textures.skinTexture);	        
        // If the bitmap is null, the texture name stays allocated but empty and is still deleted
        // by releaseResources.
        if (bitmap != null) {
        	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
		}
        
	}

}
