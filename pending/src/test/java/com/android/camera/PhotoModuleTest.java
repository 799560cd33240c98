package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;

import com.tencent.zebra.logic.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoModuleTest {
	/** The smallest camera screen: a root frame the module fills, and its lifecycle handed on. */
	public static class CameraScreen extends BaseCameraActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			appContext = getApplicationContext();
			rootFrame = new FrameLayout(this);
			setContentView(rootFrame);
			shutterButton = new ShutterButton(this, null);
			flashModeView = new com.tencent.camera.CameraFlashModeSelectionView(this, null);
			cameraModule = new PhotoModule2_3();
			cameraModule.init(this, rootFrame, true);
		}

		@Override
		protected void onResume() {
			cameraModule.onResumeBeforeSuper();
			super.onResume();
			cameraModule.onResumeAfterSuper();
		}

		@Override
		protected void onPause() {
			cameraModule.onPauseBeforeSuper();
			super.onPause();
			cameraModule.onPauseAfterSuper();
		}
	}

	/** Waits for the camera open thread, letting the main thread run what it posts. */
	private static void awaitPreview(PhotoModule module) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while ((module.cameraOpenThread != null || module.cameraProxy == null) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensCameraAndStartsPreview() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();
		PhotoModule module = (PhotoModule) screen.cameraModule;
		awaitPreview(module);
		assertNotNull(module.cameraProxy);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(module.cameraProxy.getCamera()).isPreviewing());
		assertEquals(1, module.cameraState);
	}

	/** A JPEG as a camera gives it, with a maker tag in its EXIF. */
	private static byte[] cameraJpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		File file = File.createTempFile("shot", ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(out.toByteArray());
		fos.close();
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_MAKE, "RoboCam");
		exif.saveAttributes();
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void shutterSavesJpegWithExif() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();
		PhotoModule module = (PhotoModule) screen.cameraModule;
		awaitPreview(module);
		screen.getShutterButton().performClick();
		// Robolectric's camera keeps the callbacks of a four-callback takePicture; the device's
		// JPEG is handed to the one for JPEG data here.
		Field jpeg = Camera.class.getDeclaredField("mJpegCallback");
		jpeg.setAccessible(true);
		Camera camera = module.cameraProxy.getCamera();
		((Camera.PictureCallback) jpeg.get(camera)).onPictureTaken(cameraJpeg(), camera);
		long end = System.currentTimeMillis() + 5000;
		while (DataManager.getInstance().picPath == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		String path = DataManager.getInstance().picPath;
		assertEquals(Storage.generateFilepath("tempExif"), path);
		assertEquals("RoboCam", new ExifInterface(path).getAttribute(ExifInterface.TAG_MAKE));
	}
}
