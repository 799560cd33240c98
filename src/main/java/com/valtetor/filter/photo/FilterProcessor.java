/*
 * Jobs pass from the caller's thread to the GL thread through three pending fields guarded by the
 * processor's lock; onDrawFrame takes and clears all three together, so a second apply before the
 * frame replaces the first job, whose callback never runs. The filter's program stays across
 * frames, while the two textures and the result bitmap are new for each job.
 */
package com.valtetor.filter.photo;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;

import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.GLSLRender;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Filters one bitmap at a time on the GL thread of its surface: apply() hands the job over and
 * asks for a frame; the frame renders the bitmap through the filter into a new bitmap of the same
 * size, which the callback receives on the main thread.
 */
public class FilterProcessor implements GLSurfaceView.Renderer {
	public interface Callback {
		void onFiltered(Bitmap result);
	}

	private final FilterGLSurfaceView surface;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Bitmap pendingBitmap;

	private Callback pendingCallback;

	private BaseFilter pendingFilter;

	private BaseFilter activeFilter;

	public FilterProcessor(FilterGLSurfaceView surface) {
		this.surface = surface;
		// GLSurfaceView needs this order: the client version before setRenderer, and setRenderMode
		// after it; with WHEN_DIRTY, frames are drawn only on requestRender or on surface events.
		surface.setEGLContextClientVersion(2);
		surface.setRenderer(this);
		surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Drops a job that has not been rendered yet.
	 */
	public synchronized void clear() {
		pendingBitmap = null;
		pendingCallback = null;
		pendingFilter = null;
	}

	/**
	 * The source bitmap is recycled once its pixels are on the GPU.
	 */
	public void apply(Bitmap src, Callback callback, BaseFilter filter) {
		synchronized (this) {
			pendingBitmap = src;
			pendingCallback = callback;
			pendingFilter = filter;
		}
		surface.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLSLRender.nativeRenderInit();
		// A new context holds no programs, so the next job sets its filter up again.
		activeFilter = null;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		final Bitmap src;
		final Callback callback;
		final BaseFilter filter;
		synchronized (this) {
			src = pendingBitmap;
			callback = pendingCallback;
			filter = pendingFilter;
			pendingBitmap = null;
			pendingCallback = null;
			pendingFilter = null;
		}
		if (src == null || filter == null) {
			return;
		}
		// Filters are compared by identity: the same object keeps its program, while a different
		// one first makes the previous filter call releaseResources.
		if (filter != activeFilter) {
			if (activeFilter != null) {
				activeFilter.releaseResources();
			}
			filter.setupProgram(false, false, false);
			activeFilter = filter;
		}
		int[] textures = new int[2];
		GLES20.glGenTextures(textures.length, textures, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		// Nearest filtering and edge clamping: the default min filter expects mipmaps, which are
		// never made, and ES 2.0 needs clamping for sizes that are not powers of two.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, src, 0);
		int width = src.getWidth();
		int height = src.getHeight();
		// The pixels are already on the GPU, so the bitmap is freed before rendering.
		src.recycle();
		filter.useProgram();
		final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		GLSLRender.nativeRenderTexture(textures[0], width, height, textures[1]);
		GLSLRender.nativeCopyPixelToBitmap(result);
		GLES20.glDeleteTextures(textures.length, textures, 0);
		if (callback != null) {
			// The result reaches the callback on the main looper; with no callback it is simply
			// dropped.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFiltered(result);
				}
			});
		}
	}
}
