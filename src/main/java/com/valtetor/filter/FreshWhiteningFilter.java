/*
 * GPU filter that runs one shader pass and feeds it a second texture loaded from a bitmap chosen
 * by level. onProgramReady looks up the sampler uniform, creates the texture on unit 1 and uploads
 * the bitmap; bindUniforms then points the sampler at unit 1 on each draw, and releaseResources
 * deletes the texture. level must be set before onProgramReady for the chosen bitmap to be
 * uploaded; apply and renderImages do nothing here.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class FreshWhiteningFilter extends BaseFilter {
    /**
     * Holds the GL name of the extra texture; 0 means none is allocated.
     */
    private int[] textureIds = {0};
    /**
     * Picks which bitmap FilterManager.loadBitmap returns; read only in onProgramReady.
     */
    private int level = FilterParams.FRESH_WHITENING_LEVEL;

    /**
     * Sampler uniform location found in onProgramReady and used by bindUniforms.
     */
    int inputTextureLocation;

    public FreshWhiteningFilter() {
        super("FreshWhiteningFilter");

        this.filterParams = new int[]{GLSLRender.FILTER_42};
    }

    public void prepareBuffers(int[] textures, int[] framebuffers, int w, int h) {
    }

    @Override
    public void releaseResources() {
        // Deletes the extra texture and resets its id so a later onProgramReady starts from a
        // clean slot.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glDeleteTextures(1, textureIds, 0);
        textureIds[0] = 0;
    }

    @Override
    public void onProgramReady() {
        // Uses the last program in programIds, since the extra texture belongs to the final pass.
        inputTextureLocation =  GLES20.glGetUniformLocation(programIds[programIds.length-1], "inputImageTexture2");

        // Unit 1 is used so the extra texture does not replace what is bound to unit 0, and it
        // matches the value bindUniforms sends to the sampler.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Changing level afterwards has no effect until onProgramReady runs again.
        Bitmap bitmap = FilterManager.loadBitmap(getLevel());

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has copied the pixels into GL, so the bitmap can be recycled right away.
        bitmap.recycle();
    }    

    @Override
    public void apply(QImage QImageSrc, QImage QImageDest) {
    }

    @Override
    public void bindUniforms(int index) {
        // Tells the shader to sample inputImageTexture2 from texture unit 1, where onProgramReady
        // bound the texture.
        GLES20.glUniform1i(inputTextureLocation, 1);
    }

    @Override
    public void renderImages(QImage QImageSrc, QImage QImageDest) {

    }

    public int getLevel() {
        return level;
    }

    /**
     * Takes effect on the next onProgramReady.
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
