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

import com.android.camera_sdk.CameraDeviceManager;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

	/** The servers the watermark camera's data comes from, on loopback. */
	private Host host;

	@Before
	public void setUp() throws Exception {
		Host.addBackCamera();
		host = new Host(null);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Waits for the camera open thread, letting the main thread run what it posts. */
	public static void awaitPreview(PhotoModule module) throws InterruptedException {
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

	@Test
	public void watermarkCameraOpenedAgainKeepsItsPreview() throws Exception {
		ActivityController<WatermarkCameraActivity> camera = Robolectric.buildActivity(WatermarkCameraActivity.class).setup();
		PhotoModule module = (PhotoModule) camera.get().cameraModule;
		awaitPreview(module);
		camera.pause().stop();
		// The device opens only once the screen is back and laid out, so the open thread finds
		// the layout done.
		synchronized (CameraDeviceManager.getInstance()) {
			camera.restart().start().resume();
			ShadowLooper.idleMainLooper();
		}
		awaitPreview(module);
		assertFalse(camera.get().isFinishing());
		assertTrue(shadowOf(module.cameraProxy.getCamera()).isPreviewing());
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
		mountStorage();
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
		WatermarkCameraActivity screen = Robolectric.buildActivity(WatermarkCameraActivity.class).setup().get();
		PhotoModule module = (PhotoModule) screen.cameraModule;
		awaitPreview(module);
		assertFalse(screen.isFinishing());
		assertTrue(shadowOf(module.cameraProxy.getCamera()).isPreviewing());
		// The shipped weather watermark, showing rain (a blue icon at 180,20 plus 24,24 of 320).
		WatermarkShowTest.selectShippedWatermark("wm_weather");
		WaterMarkDictionary.getInstance().updateLogicData("weather", "rain");
		WatermarkShow.getInstance().refreshData();

		shoot(screen);
		Bitmap photo = savePhoto(screen);
		int icon = photo.getPixel(photo.getWidth() * 204 / 320, photo.getWidth() * 44 / 320);
		assertTrue(Integer.toHexString(icon), (icon & 0xFF) > 0xC0 && (icon >> 8 & 0xFF) < 0x90);
		int corner = photo.getPixel(4, photo.getHeight() - 4);
		assertTrue(Integer.toHexString(corner), (corner >> 8 & 0xFF) > 0xC0 && (corner & 0xFF) < 0x40);
	}

	/**
	 * A shot on the watermark camera: the shutter, then the device's JPEG of a green 480x640
	 * picture; returns once the photo is on the screen (the done button shows).
	 */
	public static void shoot(WatermarkCameraActivity screen) throws Exception {
		mountStorage();
		PhotoModule module = (PhotoModule) screen.cameraModule;
		awaitPreview(module);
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
	}

	/** The external storage, mounted, with room for photos. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/**
	 * The done button saves; the drawing of the watermark runs on the UI thread. The shot's
	 * original (tempExif.jpg) is deleted once the merged photo is written, which is returned.
	 */
	public static Bitmap savePhoto(WatermarkCameraActivity screen) throws Exception {
		screen.findViewById(com.tencent.mojime.R.id.done_button).performClick();
		String[] saved = null;
		long end = System.currentTimeMillis() + 10000;
		while ((saved == null || saved.length != 1 || saved[0].startsWith("tempExif")) && System.currentTimeMillis() < end) {
			idle();
			saved = new File(Storage.DIRECTORY).list();
		}
		assertEquals(1, saved.length);
		return BitmapFactory.decodeFile(Storage.DIRECTORY + "/" + saved[0]);
	}

	/** Lets the main thread run what the camera's threads post to it. */
	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		Thread.sleep(10);
	}
}
