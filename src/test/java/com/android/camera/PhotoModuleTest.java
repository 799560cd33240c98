package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;
import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivity;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;

import android.graphics.BitmapFactory;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.component.image.ImageUtil;
import com.tencent.mojime.start.Host;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.WatermarkShowTest;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
			MemoryCacheManager.getInstance().init(this);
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

	@Before
	public void setUp() {
		Host.addBackCamera();
	}

	/** Waits for the camera open thread, letting the main thread run what it posts. */
	private static void awaitPreview(PhotoModule module) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while ((module.cameraOpenThread != null || module.cameraProxy == null) && System.currentTimeMillis() < end) {
			idle();
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensCameraAndStartsPreview() throws Exception {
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
		File file = File.createTempFile("shot", ".jpg");
		ImageUtil.saveBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), file.getPath(), 90);
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_MAKE, "RoboCam");
		exif.saveAttributes();
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void shutterSavesJpegWithExif() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();
		PhotoModule module = (PhotoModule) screen.cameraModule;
		awaitPreview(module);
		screen.getShutterButton().performClick();
		Host.deliverJpeg(module.cameraProxy.getCamera(), cameraJpeg());
		long end = System.currentTimeMillis() + 5000;
		while (DataManager.getInstance().picPath == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		String path = DataManager.getInstance().picPath;
		assertEquals(Storage.generateFilepath("tempExif"), path);
		assertEquals("RoboCam", new ExifInterface(path).getAttribute(ExifInterface.TAG_MAKE));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void watermarkShotIsSavedWithItsWatermarkDrawnIn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		WatermarkCameraActivity screen = Robolectric.buildActivity(WatermarkCameraActivity.class).setup().get();
		PhotoModule module = (PhotoModule) screen.cameraModule;
		awaitPreview(module);
		assertFalse(screen.isFinishing());
		assertTrue(shadowOf(module.cameraProxy.getCamera()).isPreviewing());
		// The shipped weather watermark, showing rain (a blue icon at 180,20 plus 24,24 of 320).
		WatermarkShowTest.selectShippedWatermark("wm_weather");
		WaterMarkDictionary.getInstance().updateLogicData("weather", "rain");
		WatermarkShow.getInstance().refreshData();

		screen.getShutterButton().performClick();
		ShadowLooper.idleMainLooper();
		ByteArrayOutputStream green = new ByteArrayOutputStream();
		Bitmap shot = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFF00FF00);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, green);
		Host.deliverJpeg(module.cameraProxy.getCamera(), green.toByteArray());
		View done = screen.findViewById(com.tencent.mojime.R.id.done_button);
		long end = System.currentTimeMillis() + 10000;
		while (done.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			idle();
		}
		// The done button saves; the drawing of the watermark runs on the UI thread. The shot's
		// original (tempExif.jpg) is deleted once the merged photo is written.
		done.performClick();
		String[] saved = null;
		end = System.currentTimeMillis() + 10000;
		while ((saved == null || saved.length != 1 || saved[0].startsWith("tempExif")) && System.currentTimeMillis() < end) {
			idle();
			saved = new File(Storage.DIRECTORY).list();
		}
		assertEquals(1, saved.length);
		Bitmap photo = BitmapFactory.decodeFile(Storage.DIRECTORY + "/" + saved[0]);
		int icon = photo.getPixel(photo.getWidth() * 204 / 320, photo.getWidth() * 44 / 320);
		assertTrue(Integer.toHexString(icon), (icon & 0xFF) > 0xC0 && (icon >> 8 & 0xFF) < 0x90);
		int corner = photo.getPixel(4, photo.getHeight() - 4);
		assertTrue(Integer.toHexString(corner), (corner >> 8 & 0xFF) > 0xC0 && (corner & 0xFF) < 0x40);
	}

	/** Lets the main thread run what the camera's threads post to it. */
	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		Thread.sleep(10);
	}
}
