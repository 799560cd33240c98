/*
 * Filter whose native code is chosen by the caller, with an optional lookup texture on unit 1.
 * intensity holds the texture's bitmap resource id, and 0 means the filter uses no texture.
 * onProgramReady creates and uploads the texture only for a positive id. bindUniforms sets the
 * sampler only when a positive uniform location was found. The factories build three presets, one
 * of them without a texture.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class PresetFilter extends BaseFilter {
	
	private int[] textureIds = new int[]{0};
	
	/**
	 * Resource id for FilterManager.loadBitmap; 0 turns the texture off.
	 */
	private int intensity = 0;

    int textureLocation = 0;

	public PresetFilter(String name, int id, int intensity) {
		super(name);
		this.filterParams = new int[]{id};
		this.intensity = intensity;
	}




	@Override
	public void apply(QImage input, QImage output) {}
	
	public void processBuffers(int[] frameBuffers, int[] textureBuffers, int width, int height) {
		
	}
	
	@Override
	public void renderImages(QImage input, QImage output){}
	
	/**
	 * Runs without a check. glDeleteTextures ignores the name 0, so a filter that never created a
	 * texture deletes nothing.
	 */
	@Override
	public void releaseResources(){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glDeleteTextures(1, textureIds, 0);
		textureIds[0] = 0;
	}
	
	@Override
	public void onProgramReady() {
		// Example: createMicDryink passes 0, so no uniform lookup or texture happens,
		// textureLocation stays 0 and bindUniforms does nothing.
		if (intensity > 0) {
    		textureLocation = GLES20.glGetUniformLocation(this.programIds[(this.programIds.length - 1)], "inputImageTexture2");
        	
        	GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            
            GLES20.glGenTextures(1, textureIds, 0);
            
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);    
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);    
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);    
            
            Bitmap bitmap = FilterManager.loadBitmap(intensity);
			if (bitmap != null) {
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	            bitmap.recycle();
			}
    	}
	}

	@Override
	public void bindUniforms(int animationPhase) {
  		// textureLocation stays 0 when there is no texture and is -1 when the shader lacks the
  		// uniform; in both cases the call is skipped.
  		if (textureLocation > 0) {
  			GLES20.glUniform1i(this.textureLocation, 1);
		}
	}
	
	/**
	 * Each factory pairs a native filter code with a texture resource, or with 0 for none.
	 */
	public static BaseFilter createLittleSunShine() {
		return new PresetFilter("LittleSunShine", GLSLRender.FILTER_43, FilterParams.Textures.littleSunShineTexture);
	}
	
	public static BaseFilter createMicDryink() {
		return new PresetFilter("MicDryink", GLSLRender.FILTER_45, 0);
	}
	
	public static BaseFilter createNaturalBeauty() {
		return new PresetFilter("NaturalBeauty", GLSLRender.FILTER_46, FilterParams.Textures.naturalBeautyTexture);
	}

}
