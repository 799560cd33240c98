/*
 * Filter on native program FILTER_48 that samples two extra textures on units 1 and 2 and takes
 * brightness, saturation and contrast as uniforms. getPresets builds six shared instances from
 * factory methods that differ only in texture resources and tone values. In onProgramReady the
 * class finds the uniforms in programIds[0], creates both textures and uploads their bitmaps.
 * bindUniforms binds that program and sets the samplers and tone values, and releaseResources
 * deletes both textures.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class MultiTextureFilter extends BaseFilter{
	
	/**
	 * Built on the first getPresets call; every later call returns the same array and instances.
	 * All callers therefore share each preset's texture ids and uniform locations.
	 */
	static BaseFilter[] presets;
	
	/**
	 * Entry [0] is bound to unit 1 with image1Res and entry [1] to unit 2 with image2Res. A 0 in
	 * entry [0] means no textures exist.
	 */
	int[] textureIds = new int[]{0, 0};
	
	/**
	 * The three tone values are sent as the "brt", "sat" and "con" uniforms on every bindUniforms
	 * call.
	 */
	float brightness;
	
	float saturation;
	
	float contrast;
	
	int texture2Location;
	
	int texture3Location;
	
	int brightnessLocation;
	
	int saturationLocation;
	
	int contrastLocation;
	
	/**
	 * Resource ids passed to FilterManager.loadBitmap in onProgramReady.
	 */
	int image1Res;
	
	int image2Res;
	
	public MultiTextureFilter(String name, int image1Res, int image2Res, float brightness,
			float saturation, float contrast, float defaultVaribleValue, float defaultUniformVaribleValue) {
		super(name);
		this.displayName = name;
		this.image1Res = image1Res;
		this.image2Res = image2Res;
		this.brightness = brightness;
		this.saturation = saturation;
		this.contrast = contrast;
		this.filterParams = new int[]{GLSLRender.FILTER_48};
	}

	
	public static BaseFilter[] getPresets()
    {
      if (presets == null) {
        MultiTextureFilter.presets = new BaseFilter[6];
        presets[0] = createFilter1();
        presets[1] = createFilter2();
        presets[2] = createFilter3();
        presets[3] = createFilter4();
        presets[4] = createFilter5();
        presets[5] = createFilter6();
      }
      return presets;
    }

    /**
     * Filter1 uses the neutral values brightness 1, saturation 1 and contrast 1. The later presets
     * change one or two of these, for example Filter2 with contrast 1.12, or they swap the images:
     * Filter3, Filter5 and Filter6 use multiImage1Alt.
     */
    public static BaseFilter createFilter1()
    {
      MultiTextureFilter shader = new MultiTextureFilter("Filter1", FilterParams.Textures.multiImage1, FilterParams.Textures.multiImage2, 1.0F, 1.0F, 1.000000F, 1.9F, 0.125F);



      return shader;
    }

    public static BaseFilter createFilter2()
    {
      MultiTextureFilter shader = new MultiTextureFilter("Filter2", FilterParams.Textures.multiImage1, FilterParams.Textures.multiImage2, 1.0F, 1.0F, 1.12F, 1.9F, 0.125F);


      return shader;
    }

    public static BaseFilter createFilter3()
    {
      MultiTextureFilter shader = new MultiTextureFilter("Filter3", FilterParams.Textures.multiImage1Alt, FilterParams.Textures.multiImage2, 1.0F, 1.0F, 1.000000F, 1.9F, 0.125F);


      return shader;
    }

    public static BaseFilter createFilter4()
    {
      // Brightness 1.32 and saturation 0.78 with unchanged contrast: a brighter, less saturated
      // version of Filter1.
      MultiTextureFilter shader = new MultiTextureFilter("Filter4", FilterParams.Textures.multiImage1, FilterParams.Textures.multiImage2, 1.32F, 0.78F, 1.000000F, 1.9F, 0.125F);

      return shader;
    }

    public static BaseFilter createFilter5()
    {
      MultiTextureFilter shader = new MultiTextureFilter("Filter5", FilterParams.Textures.multiImage1Alt, FilterParams.Textures.multiImage2Filter5, 1.0F, 1.0F, 1.200000F, 1.9F, 0.125F);

      return shader;
    }

    public static BaseFilter createFilter6()
    {
      MultiTextureFilter shader = new MultiTextureFilter("Filter6", FilterParams.Textures.multiImage1Alt, FilterParams.Textures.multiImage2Filter6, 0.82F, 1.0F, 1.18F, 1.76F, 0.125F);

      return shader;
    }

	
	@Override
	public void apply(QImage input, QImage output) {}
	
	/**
	 * The textureIds[0] check makes a second call delete nothing. Resetting both entries to 0
	 * keeps it that way until the next onProgramReady.
	 */
	@Override
	public void releaseResources(){
		if (textureIds[0] > 0) {
			GLES20.glDeleteTextures(2, textureIds, 0);
			textureIds[0] = 0;
			textureIds[1] = 0;
		}
	}
	
	@Override
	public void bindUniforms(int animationPhase) {
		// glUniform* writes to the currently bound program, so programIds[0] is bound here. That
		// makes the values reach the program where onProgramReady looked up the locations, even
		// after useProgram has bound the last id.
		GLES20.glUseProgram(programIds[0]);
		// Sampler values 1 and 2 match the GL_TEXTURE1 and GL_TEXTURE2 units used in
		// onProgramReady.
		GLES20.glUniform1i(this.texture2Location, 1);
		GLES20.glUniform1i(this.texture3Location, 2);
		GLES20.glUniform1f(this.brightnessLocation, brightness);
		GLES20.glUniform1f(this.saturationLocation, saturation);
		GLES20.glUniform1f(this.contrastLocation, contrast);
	}
	
	@Override
	public void onProgramReady() {
		this.texture2Location = GLES20.glGetUniformLocation(programIds[0], "inputImageTexture2");
    	
    	this.texture3Location = GLES20.glGetUniformLocation(programIds[0], "inputImageTexture3");
    	
    	this.brightnessLocation = GLES20.glGetUniformLocation(programIds[0], "brt");
    	
    	this.saturationLocation = GLES20.glGetUniformLocation(programIds[0], "sat");
    	
    	this.contrastLocation = GLES20.glGetUniformLocation(programIds[0], "con");
    	
    	// Both names are created before any upload. If the first bitmap is null, neither texture
    	// gets pixels, but the names stay in textureIds and are still deleted by releaseResources.
    	GLES20.glGenTextures(2, textureIds, 0);
        
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);     
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);     
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);     
        
        Bitmap bitmap = FilterManager.loadBitmap(image1Res);	        
        if (bitmap != null) {
        	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            
            // The second texture is set up only inside the branch, so it is filled only when the
            // first bitmap loaded.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);     
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);     
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);      
            
            Bitmap bitmap1 = FilterManager.loadBitmap(image2Res);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap1, 0);
            bitmap1.recycle();
		}
	}

}
