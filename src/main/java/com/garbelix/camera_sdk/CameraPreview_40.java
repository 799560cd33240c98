/*
 * Drives the preview from a camera SurfaceTexture instead of byte buffers. Each frame-available
 * callback queues work on the GL thread: a texture update, and a read of the texture's transform
 * matrix into the shared textureMatrix, which goes to the native renderer before a draw is
 * requested. Frames are ignored while mPausePreview is set. releaseSurfaceTexture detaches the
 * listener so no further updates are queued. An optional SurfaceCallback hears of texture creation
 * and surface size changes.
 */
package com.garbelix.camera_sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.valtetor.filter.GLSLRender;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraPreview_40 extends GLCameraPreview{

	static {
		// Sets the shared static delay to zero so frames show at once. It overwrites any value
		// another subclass's static initialiser wrote earlier.
		SHOW_DELAY_COUNT = 0;
	}

	SurfaceTexture surfaceTexture;

	public CameraPreview_40(Context context) {
		super(context);
		// Passed to every filter setupProgram call in the base class.
		keepOrientation = true;
	}

	public void resumePreview() {
		if (surfaceTexture != null) {
			mPausePreview = false;
			queueEvent(new Runnable() {
				public final void run() {
					try {
						// updateTexImage must run on the thread that owns the GL context, which is
						// why it is queued rather than called directly.
						surfaceTexture.updateTexImage();
						surfaceTexture.getTransformMatrix(textureMatrix);
						GLSLRender.nativeUpdateMatrix(textureMatrix);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			requestRender();
		}
	}
	
	public void startPreviewTexture(Camera camera,SurfaceTexture stag,int width,int height) {
		if(stag == null||camera == null) {
			return ;
		}
		try {
			// Clearing this makes the first callback reset the show-delay counter.
			mHaveFrame = false;
			surfaceTexture=stag;
			camera.setPreviewTexture(stag);
			stag.setOnFrameAvailableListener( new SurfaceTexture.OnFrameAvailableListener(){
				public final void onFrameAvailable(SurfaceTexture surfacetexture) {
					if(mPausePreview) {
						return;
					}
					
						if (!mHaveFrame) {
							mHaveFrameCount = 0;
						}
						mHaveFrame = true;
						queueEvent(new Runnable() {
							public final void run() {
								try {
									// Guards against releaseSurfaceTexture having run between
									// queuing and execution.
									if(surfaceTexture == null) {
										return ;
									}
									surfaceTexture.updateTexImage();
									surfaceTexture.getTransformMatrix(textureMatrix);
									GLSLRender.nativeUpdateMatrix(textureMatrix);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						requestRender();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseSurfaceTexture() {
		if (surfaceTexture != null) {
			surfaceTexture.setOnFrameAvailableListener(null);
			surfaceTexture = null;
		}
	}
	private SurfaceCallback callback;

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		if (callback != null) {
			callback.onSurfaceChanged2();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		if (callback != null) {
			// Runs after the base class's GPU check. The id is taken from the native renderer once
			// its context exists.
			callback.onTextureCreated(GLSLRender.nativeGetTextureID());
		}
	}

	public void setSurfaceCallback(SurfaceCallback _callback) {
		callback = _callback;
	}

	public static interface SurfaceCallback {
		void onTextureCreated(int texture);
		void onSurfaceChanged2();
	}
}
