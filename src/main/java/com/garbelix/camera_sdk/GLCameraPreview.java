/*
 * A GLSurfaceView that renders camera frames through the current filter and a native GL renderer,
 * drawing only when requestRender is called. Subclasses push frames and set mHaveFrame.
 * onDrawFrame then shows black until mHaveFrameCount reaches SHOW_DELAY_COUNT, renders through the
 * filter after that, and sets mAcceptData so producers may send another frame. Filter changes,
 * snapshots and still-image filtering are all queued onto the GL thread so they share its one
 * context. onSurfaceChanged rebuilds the native state and the filter program.
 */
package com.garbelix.camera_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.ConditionVariable;
import android.util.AttributeSet;

import com.android.camera_sdk.ExifUtil;
import com.android.camera_sdk.PhotoModuleRender;
import com.valtetor.filter.BaseFilter;
import com.valtetor.filter.GLSLRender;
import com.valtetor.filter.QImage;
import com.tencent.bitmaputil.BitmapUtils2;
import com.tencent.camera2.CameraFeatureManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLCameraPreview extends GLSurfaceView implements GLSurfaceView.Renderer,
		PhotoModuleRender, PreviewController {
	/**
	 * Static and shared by every instance; subclasses overwrite it in static initialisers.
	 */
	public static int SHOW_DELAY_COUNT = 0;
	private int previewWidth = 320;
	private int previewHeight = 480;
	float[] textureMatrix = new float[16];
	public volatile boolean mAcceptData = true;
	public int mHaveFrameCount = 0;
	public BaseFilter mFilter;
	public boolean mPausePreview;
	protected boolean keepOrientation = false;
	private volatile boolean snapRequested = false;
	/**
	 * Starts high so the overlay in dispatchDraw stays off until snapShot resets it.
	 */
	private int snapCounter = 1000;
	private int frameCount;
	private long lastFpsTime;
	private int fps;
	private Paint paint;
	private Bitmap frameBitmap;
	private ConditionVariable conditionVariable;
	private PhotoModuleRender.Listener photoListener;

	public boolean mHaveFrame = false;
	
	public GLCameraPreview(Context paramContext) {
		super(paramContext);
		initGL();
	}

	public GLCameraPreview(Context paramContext,AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		initGL();
	}

	public boolean isAcceptData() {
		return mAcceptData;
	}

	public void onPause() {
		super.onPause();
		snapRequested = false;
	}

	public void onResume() {
		super.onResume();
		snapRequested = false;
	}

	public void resumePreview() {
	}

	
	private void initGL() {
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		conditionVariable = new ConditionVariable();
		snapRequested = false;
		paint = new Paint();
		paint.setColor(0x66FFFFFF);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Times each block of frames from the frame where frameCount is 0. At every tenth frame, fps
	 * is frameCount divided by the elapsed seconds; for example, 10 frames in 500 ms gives 20. The
	 * counter wraps to 0 after 1000, which restarts timing.
	 */
	public void CalculateFPS() {
		if (frameCount == 0)
			lastFpsTime = System.currentTimeMillis();
		else if (frameCount % 10 == 0) {
			long l = System.currentTimeMillis() - lastFpsTime;
			fps = (int) (frameCount / (l / 1000.0D));
			if(photoListener!=null)
			{
				photoListener.onFpsChanged(fps);
			}
		}
		frameCount = 1 + frameCount;
		if (frameCount > 1000)
			frameCount = 0;
	}

	public void setFilter(BaseFilter baseFilter) {
		// The swap runs on the GL thread because releasing and building programs need the GL
		// context.
		if (mFilter != baseFilter) {
			frameCount = 0;
			queueEvent(new FilterSwitchTask(mFilter, baseFilter));
		}
	}

	public final class FilterSwitchTask implements Runnable {

		private BaseFilter oldFilter;
		private BaseFilter newFilter;

		FilterSwitchTask(BaseFilter oldFilter, BaseFilter newFilter) {
			this.oldFilter = oldFilter;
			this.newFilter = newFilter;
		}

		public final void run() {
			oldFilter = mFilter;
			if (oldFilter != null) {
				oldFilter.releaseResources();
			}
			mFilter = newFilter;
			if (mFilter != null) {
				mFilter.setupProgram(keepOrientation, true, true);
			}
		}
	}

	public void setPreviewListener(PreviewController.MessageListener messageListener) {
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// flash overlay for the first frames after a snapshot
		if (snapCounter < 4) {
			canvas.drawRect(0, 0, previewWidth, previewHeight, paint);
			postInvalidate();
		}
	}

	public void onDrawFrame(GL10 gl) {
		if (mFilter != null) {
			// For example, with SHOW_DELAY_COUNT 7, the first seven draws after mHaveFrame is set
			// clear to opaque black and count up; the eighth renders.
			if (mHaveFrame && mHaveFrameCount >= SHOW_DELAY_COUNT) {
				mFilter.useProgram();
				GLSLRender.nativeRender(previewWidth, previewHeight);
				// Each rendered frame adds one to snapCounter from the 1 set by snapShot, so
				// capture happens on the fifth rendered frame, reading back the frame just drawn.
				if (snapRequested && photoListener != null && snapCounter % 5 == 0) {
					snapRequested = false;
					snapCounter = 0;
					Bitmap bitmap = Bitmap.createBitmap(previewWidth,
							previewHeight, Bitmap.Config.ARGB_8888);
					GLSLRender.nativeSnap(bitmap);
					photoListener.onSnapshot(bitmap);
					postInvalidate();
				}
				snapCounter = 1 + snapCounter;
			} else {
				mHaveFrameCount++;
				GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
				GLES20.glClear(16384);
				GLES20.glFinish();
			}
			// Set even for black frames, so producers can send the next frame.
			mAcceptData = true;
		}
	}

	public void clearScreen() {
		mHaveFrame = false;
		requestRender();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.previewWidth = width;
		this.previewHeight = height;
		// Filter resources are released before the native cleanup, and the program is rebuilt
		// after the native init so it binds to fresh state sized to the new surface.
		if (mFilter != null) {
			mFilter.releaseResources();
		}
		GLSLRender.nativeCleanUp();
		GLSLRender.nativeRenderInit();
		if (mFilter != null) {
			mFilter.setupProgram(keepOrientation, true, true);
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// When asked, marks the GPU as weak if the driver string matches either of two renderer
		// names; the early return skips the second test.
		if (CameraFeatureManager.getInstance().shouldDetectGpu()) {
			String string = gl.glGetString(7937).toLowerCase();
			if (string.contains("adreno") && string.contains("200")) {
				CameraFeatureManager.getInstance().setWeakGpu(true);
				return;
			}
			if (string.contains("sgx") && string.contains("530")) {
				CameraFeatureManager.getInstance().setWeakGpu(true);
			}
		}
	}

	public void onStartPreview() {
		frameCount = 0;
	}
	
	public void onEndPreview() {
		frameCount = 0;
	}

	public void onPreviewFrame(QImage image, Camera paramCamera) {
	}

	public void onPreviewFrame(byte[] paramArrayOfByte,
			int paramInt1, int paramInt2) {
	}

	public void onPreviewPause() {
		mHaveFrame = false;
		if (mFilter != null) {
			// Release runs on the GL thread where the resources live, and is queued before onPause
			// pauses rendering.
			queueEvent(new Runnable() {
				public final void run() {
					mFilter.releaseResources();
					GLSLRender.nativeCleanUp();
				}
			});
		}
		onPause();
	}

	public void onPreviewResume() {
		onResume();
		mHaveFrame = false;
	}

	public void setFlip(int paramInt1, int paramInt2) {
	}

	public void Snapshot() {
	}
    
	/**
	 * Must run on the GL thread. Uploads the bitmap into the first of two new textures and renders
	 * it through the filter, with the given rotation, into the second. It then reads the pixels
	 * back. The filter program and the native rotation state are both restored afterwards.
	 */
	private Bitmap applyRotation(Bitmap bitmap ,int rotation) {
		if (bitmap == null)
			return null;
		int[] arrayOfInt = new int[2];
		GLES20.glGenTextures(arrayOfInt.length, arrayOfInt, 0);
		if (mFilter != null) {
			mFilter.setupProgram(false, false, false);
		}
		GLSLRender.nativeSaveRotationAndFlip();
		GLSLRender.nativeSetRotationAndFlip(rotation, 0, 0);
		GLES20.glActiveTexture(33984);
		GLES20.glBindTexture(3553, arrayOfInt[0]);
		GLES20.glTexParameterf(3553, 10240, 9728.0F);
		GLES20.glTexParameterf(3553, 10241, 9728.0F);
		GLES20.glTexParameterf(3553, 10242, 33071.0F);
		GLES20.glTexParameterf(3553, 10243, 33071.0F);
		GLUtils.texImage2D(3553, 0, GLUtils.getInternalFormat(bitmap), bitmap, GLUtils.getType(bitmap), 0);
		if (mFilter != null) {
			mFilter.useProgram();
		}
		if(rotation%180==0)
		{
			GLSLRender.nativeRenderTexture(arrayOfInt[0], bitmap.getWidth(), bitmap.getHeight(), arrayOfInt[1]);
			GLSLRender.nativeCopyPixelToBitmap(bitmap);
		}else
		{
			// width and height swap for quarter turns
			int i = bitmap.getHeight();
			int j = bitmap.getWidth();
			// For example, a 640x480 input at rotation 90 is recycled and replaced by a 480x640
			// bitmap, so callers must use the returned one.
			bitmap.recycle();
			bitmap = Bitmap.createBitmap(i, j,Bitmap.Config.ARGB_8888);
			GLSLRender.nativeRenderTexture(arrayOfInt[0], i, j, arrayOfInt[1]);
			GLSLRender.nativeCopyPixelToBitmap(bitmap);
		}
		GLES20.glDeleteTextures(arrayOfInt.length, arrayOfInt, 0);
		GLSLRender.nativeRestoreRotationAndFlip();
		if (mFilter != null) {
			mFilter.setupProgram(keepOrientation, true, true);
		}
		return bitmap;
	}

	public void filterJpeg(final byte[] data) {
		if (photoListener != null) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					// The EXIF orientation goes to the decoder, so applyRotation gets 0 and adds
					// no turn.
					int degree = ExifUtil.getOrientation(data);
					Bitmap src = BitmapUtils2.decodeBytesScaled(data, degree,false);
					Bitmap out = applyRotation(src, 0);
					photoListener.onBitmapFiltered(out);
				}
			});
		}
	}
	
	@Override
	public void filterBitmap(final Bitmap src) {
		if (photoListener != null && src !=null) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					Bitmap out = applyRotation(src, 0);
					photoListener.onBitmapFiltered(out);
				}
			});
		}
	}

	public void filterTexImage(QImage paramImage, int paramInt) {
	}

	public Bitmap rotateBitmap(final Bitmap bitmap, int rotation) {
		conditionVariable.close();
		Runnable local3 = new Runnable() {
			private GLCameraPreview preview;

			public final void run() {
			}
		};
		queueEvent(local3);
		conditionVariable.block(4000L);
		return null;
	}
	
	
	
	public void snapShot() {
		// Only flags the request; onDrawFrame captures it a few frames later.
		snapRequested = true;
		snapCounter = 1;
	}

	public void setPhotoModuleRenderListener(PhotoModuleRender.Listener photoModuleRenderListener) {
		photoListener = photoModuleRenderListener;
	}

}
