/*
 * Exercises the photo module and the watermark camera under Robolectric, from opening the device
 * and its preview to a shot saved with the watermark drawn in. Each test builds a screen and waits
 * in bounded loops that idle the main looper while the camera's threads post to it. It then checks
 * the module's state, the saved file, pixels of the merged photo, or the screens and dialogs a
 * watermark item opens. openAtTheFix prepares the shared singletons and the loopback location and
 * weather service; shoot, then savePhoto, follow it in that order, and closeCamera tears the
 * screen down afterwards.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.android.camera_sdk.CameraDeviceManager;
import com.tencent.ibg.camera.ui.activity.BaseCameraActivity;
import com.tencent.ibg.camera.ui.activity.WatermarkCameraActivity;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;

import android.graphics.BitmapFactory;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.component.image.ImageUtil;
import com.tencent.mojime.R;
import com.tencent.mojime.start.Host;
import com.tencent.watermark.ImageElement;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WaterMarkNode;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.logic.cache.MemoryCacheManager;
import com.tencent.zebra.logic.data.DataManager;
import com.tencent.zebra.logic.data.VersionManager;
import com.tencent.zebra.ui.avatar.AvatarCropActivity;
import com.tencent.zebra.ui.avatar.AvatarFileManager;
import com.tencent.zebra.ui.avatar.AvatarMgrActivity;
import com.tencent.zebra.ui.avatar.AvatarMgrFragment;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.util.data.preset.LocalPreData;

import LBSClientInterfaceV2.stWeather;
import loopback.JceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoModuleTest {
	/** The smallest camera screen: a root frame the module fills, and its lifecycle handed on. */
	public static class CameraScreen extends BaseCameraActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Fills the fields the base screen reads before the module's init: the app context,
			// the memory cache, a root frame as content, the shutter and the flash view; init then
			// builds its views inside rootFrame.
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
			// The module gets a hook on each side of super.onResume, and again around
			// super.onPause, so its work before and after the lifecycle call keeps that order.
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
		// Loops while the open thread is still set or no proxy exists yet, idling the main looper
		// each turn, for at most five seconds; on timeout it returns quietly and leaves the
		// callers' asserts to fail.
		while ((module.cameraOpenThread != null || module.cameraProxy == null) && System.currentTimeMillis() < end) {
			idle();
		}
		// A last idle runs what the thread posted just before it finished.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensCameraAndStartsPreview() throws Exception {
		CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();
		PhotoModule module = (PhotoModule) screen.cameraModule;
		awaitPreview(module);
		assertNotNull(module.cameraProxy);
		// The device opened is camera id 0, and its preview is running.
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
			// The restart, the resume and the main-looper idle all run while this thread holds the
			// manager's lock.
			camera.restart().start().resume();
			ShadowLooper.idleMainLooper();
		}
		// Waits again for the second open, then checks that the screen stayed open with its
		// preview running.
		awaitPreview(module);
		assertFalse(camera.get().isFinishing());
		assertTrue(shadowOf(module.cameraProxy.getCamera()).isPreviewing());
	}

	/** A JPEG as a camera gives it, with a maker tag in its EXIF. */
	private static byte[] cameraJpeg() throws Exception {
		// The JPEG goes to a temp file first because ExifInterface writes its tag into a file;
		// that file's bytes are then returned.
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
		// The module's camera receives the tagged JPEG as if the device had taken it.
		Host.deliverJpeg(module.cameraProxy.getCamera(), cameraJpeg());
		long end = System.currentTimeMillis() + 5000;
		// Polls picPath every 10 ms for at most five seconds; on timeout path is null and the
		// asserts below fail.
		while (DataManager.getInstance().picPath == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		String path = DataManager.getInstance().picPath;
		// The shot is written under the tempExif name, with the maker tag carried over from the
		// camera's JPEG.
		assertEquals(Storage.generateFilepath("tempExif"), path);
		assertEquals("RoboCam", new ExifInterface(path).getAttribute(ExifInterface.TAG_MAKE));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void watermarkShotIsSavedWithTheWeatherOfTheFixDrawnIn() throws Exception {
		WatermarkCameraActivity screen = openAtTheFix();
		PhotoModule module = (PhotoModule) screen.cameraModule;
		assertFalse(screen.isFinishing());
		assertTrue(shadowOf(module.cameraProxy.getCamera()).isPreviewing());
		// The listed big weather watermark, once the weather of the fix has reached it.
		WatermarkDataManager.getInstance().initWatermarkData(LocalPreData.WEATHER_ID, "weatherBig");
		long end = System.currentTimeMillis() + 10000;
		// Polls until the temperature element's text starts with 18, the iTempCurr set in
		// openAtTheFix.
		while (!shownText("temperature").startsWith("18") && System.currentTimeMillis() < end) {
			idle();
		}

		shoot(screen);
		Bitmap photo = savePhoto(screen);
		// The rain icon (blue) at its place: 10,20 plus 36,36 of 320.
		int icon = photo.getPixel(photo.getWidth() * 46 / 320, photo.getWidth() * 56 / 320);
		// Both coordinates scale by width: a photo 480 wide gives (69, 84), as 480*46/320 = 69 and
		// 480*56/320 = 84. The blue channel (low byte) must be above 0xC0 and green (second byte)
		// below 0x90; a failure prints the pixel in hex.
		assertTrue(Integer.toHexString(icon), (icon & 0xFF) > 0xC0 && (icon >> 8 & 0xFF) < 0x90);
		// Bottom-left corner, 4 px in: green above 0xC0 and blue below 0x40, so the green shot
		// shows there.
		int corner = photo.getPixel(4, photo.getHeight() - 4);
		assertTrue(Integer.toHexString(corner), (corner >> 8 & 0xFF) > 0xC0 && (corner & 0xFF) < 0x40);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listedWatermarkItemsOpenTheirScreensAndDialogs() throws Exception {
		WatermarkCameraActivity screen = openAtTheFix();
		WatermarkDataManager.getInstance().initWatermarkData(LocalPreData.PLACE_ID, "journey");
		// A click on the second view of the long-distance city element starts the hometown screen.
		shownElement("longDistanceCity").secondView.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(HometownActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		WatermarkDataManager.getInstance().initWatermarkData(LocalPreData.LIFESTYLE_ID, "avatarTalk");
		shownElement("profileAvatarCircle").secondView.performClick();
		ShadowLooper.idleMainLooper();
		// The intent that opened the avatar manager is kept, so the manager can be built from it
		// below.
		Intent avatars = shadowOf(screen).getNextStartedActivity();
		assertEquals(AvatarMgrActivity.class.getName(), avatars.getComponent().getClassName());
		// The words open the text editor; what is typed there shows on the watermark, and an
		// emptied text shows the item's default.
		for (String words : new String[] {"Good morning", ""}) {
			shownElement("avatarTalkWords").secondView.performClick();
			ShadowLooper.idleMainLooper();
			// The editor is the latest dialog; its text is set and confirm is clicked, and the
			// shown text follows: "Good morning" as typed, then the default "Hello there" for "".
			Dialog editor = ShadowDialog.getLatestDialog();
			((EditText) editor.findViewById(R.id.edit_text)).setText(words);
			editor.findViewById(R.id.confirm).performClick();
			idle();
			assertEquals(words.isEmpty() ? "Hello there" : words, shownText("avatarTalkWords"));
		}

		// A red face from the gallery, cropped there, is the avatar of the saved shot.
		File face = new File(screen.getCacheDir(), "face.png");
		// A 300x400 all-red PNG in the screen's cache becomes the gallery photo.
		Bitmap red = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xFFFF0000);
		red.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(face));
		ActivityController<AvatarMgrActivity> manager = Robolectric.buildActivity(AvatarMgrActivity.class, avatars).setup();
		GridView grid = (GridView) manager.get().findViewById(R.id.avatar_manager_grid);
		// Item 0 of the grid is the add tile; the second row of its dialog starts the gallery
		// pick.
		grid.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second_row).performClick();
		Intent pick = shadowOf(manager.get()).getNextStartedActivityForResult().intent;
		// The pick result hands the red file's uri back, and the manager then starts the crop
		// screen for a result.
		shadowOf(manager.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));
		Intent crop = shadowOf(manager.get()).getNextStartedActivityForResult().intent;
		// The crop screen is built from that very intent and confirmed; its result code and intent
		// are passed back to the manager by hand, after which the manager finishes.
		AvatarCropActivity cropper = Robolectric.buildActivity(AvatarCropActivity.class, crop).setup().get();
		cropper.findViewById(R.id.avatar_crop_ok).performClick();
		shadowOf(manager.get()).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertTrue(manager.get().isFinishing());
		shoot(screen);
		Bitmap photo = savePhoto(screen);
		// The avatar's middle: 10,310 plus 32,36 of 320.
		int avatar = photo.getPixel(photo.getWidth() * 42 / 320, photo.getWidth() * 346 / 320);
		// A photo 480 wide gives (63, 519), as 480*42/320 = 63 and 480*346/320 = 519. Red (third
		// byte) must be above 0xC0 and green below 0x40: the red face, not the green shot.
		assertTrue(Integer.toHexString(avatar), (avatar >> 16 & 0xFF) > 0xC0 && (avatar >> 8 & 0xFF) < 0x40);
	}

	/** A finger held on the grid's item at position until the long press fires, then lifted. */
	private static void longPress(GridView grid, int position) {
		// getChildAt counts only visible children, so the position is shifted by the first visible
		// one.
		View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		// Both events share the down time, as one held gesture must; the up is stamped with the
		// clock after the wait.
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper clock past the tap and long-press timeouts, so the long press
		// fires while the finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aLongPressOnAnAvatarAsksToDeleteItAndOnTheAddTileStillAdds() throws Exception {
		// Guards the avatar manager against picking the avatar and closing when the long press ends.
		File avatar = new File(AvatarFileManager.getAvatarDir(), "long_press_avatar.png");
		// An 8x8 PNG in the avatar folder gives the grid one avatar besides the add tile.
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try {
			ActivityController<AvatarMgrActivity> manager = Robolectric.buildActivity(AvatarMgrActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AvatarMgrActivity.class)).setup();
			GridView grid = (GridView) manager.get().findViewById(R.id.avatar_manager_grid);
			AvatarMgrFragment fragment = (AvatarMgrFragment) manager.get().getSupportFragmentManager().findFragmentByTag("AvatarMgrActivity");
			// Position 1 holds the avatar's absolute path; position 0 is the add tile.
			assertEquals(avatar.getAbsolutePath(), grid.getAdapter().getItem(1));

			longPress(grid, 1);
			assertNotNull(manager.get().getSupportFragmentManager().findFragmentByTag("dialog_delete"));
			assertFalse("the screen closed", manager.get().isFinishing());
			// The long press must not leave the avatar picked.
			assertNotEquals(avatar.getAbsolutePath(), fragment.getPickAvatarPath());

			longPress(grid, 0);
			assertNotNull(manager.get().getSupportFragmentManager().findFragmentByTag("dialog_add"));
		} finally {
			// Removed even on failure, so the file cannot reach the grids of later tests.
			avatar.delete();
		}
	}

	@Test
	public void aPlaceItemChoosesAmongThePlacesFoundAndSearched() throws Exception {
		openAtTheFix();
		WatermarkDataManager.getInstance().initWatermarkData(LocalPreData.PLACE_ID, "iHeartPlace");
		long end = System.currentTimeMillis() + 10000;
		// Waits until the place element shows the city found at the fix.
		while (!"Shenzhen".equals(shownText("placeOrCity")) && System.currentTimeMillis() < end) {
			idle();
		}
		shownElement("placeOrCity").secondView.performClick();
		ShadowLooper.idleMainLooper();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView places = (ListView) chooser.findViewById(R.id.place_list);
		assertEquals("Shenzhen", places.getAdapter().getItem(0));
		// Four entries: the city first, then the three places added near the fix.
		assertEquals(4, places.getAdapter().getCount());

		// A search near the fix: the towers, nearest first.
		EditText search = (EditText) chooser.findViewById(R.id.place_search);
		search.setText("Tower");
		// Sends the search action as the keyboard would; results come from the loopback service,
		// so the count is polled.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		end = System.currentTimeMillis() + 10000;
		while (places.getAdapter().getCount() != 2 && System.currentTimeMillis() < end) {
			idle();
		}
		// Two towers match; Bay Tower at 22.5402,114.0602 lies nearer the fix at 22.54,114.06 than
		// Hill Tower at 22.5403,114.0603, so it comes first.
		assertEquals("Bay Tower", places.getAdapter().getItem(0));
		// Picking position 1 closes the chooser and shows Hill Tower on the watermark.
		shadowOf(places).performItemClick(1);
		idle();
		assertFalse(chooser.isShowing());
		assertEquals("Hill Tower", shownText("placeOrCity"));
	}

	@Test
	public void aTemplatesOnlineRequestBringsThePictureOfItsPlace() throws Exception {
		openAtTheFix();
		long end = System.currentTimeMillis() + 10000;
		// The place must be known first, since the picture is looked up by sid and placeOrCity.
		while (!"Shenzhen".equals(WaterMarkDictionary.getInstance().getSingleLogicData("placeOrCity")) && System.currentTimeMillis() < end) {
			idle();
		}
		// The watermark data service holds a picture for the landmarks watermark at Shenzhen.
		Map<String, String> keys = new HashMap<String, String>();
		keys.put("sid", "landmarks");
		keys.put("placeOrCity", "Shenzhen");
		// The service maps those two keys to a url on the file server, which then serves an 8x8
		// PNG under that path.
		host.watermarkDbServer.putPicUrl(keys, host.fileServer.url() + "/shenzhen.png");
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		host.fileServer.put("/shenzhen.png", picture.toByteArray());

		WatermarkDataManager.getInstance().initWatermarkData(LocalPreData.PLACE_ID, "landmarks");
		end = System.currentTimeMillis() + 10000;
		// Polls until the picture element's first view has a drawable, for at most ten seconds.
		while (shownElement("landmarkPic").firstView.getDrawable() == null && System.currentTimeMillis() < end) {
			idle();
		}
		assertNotNull(shownElement("landmarkPic").firstView.getDrawable());
	}

	/**
	 * The watermark camera of a later start at the fix of Shenzhen, its servers on loopback: an
	 * earlier start copied the preset watermarks (the copy ends by posting 20001), and this one
	 * has made its first pick of a watermark.
	 */
	private WatermarkCameraActivity openAtTheFix() throws Exception {
		// no watermark chosen and no catalogue opened by an earlier test
		WatermarkDataManager.getInstance().release();
		// Both managers are released too, so this test's inits start from nothing.
		DataManager.getInstance().destroy();
		VersionManager.getInstance().release();
		mountStorage();
		// The JCE service answers the location and weather too: rain and 18 degrees in Shenzhen, with places near the fix.
		JceServer lbs = host.watermarkDbServer;
		// Weather, the city and three places are registered before the fix is simulated.
		stWeather rain = new stWeather();
		rain.iWeather = 3;
		rain.iTempCurr = 18;
		lbs.addCity("China", "Guangdong", "Shenzhen", 22.54, 114.06, rain);
		lbs.addPlace("p1", "China", "Near Park", 260001, 22.5401, 114.0601);
		lbs.addPlace("p2", "China", "Bay Tower", 250001, 22.5402, 114.0602);
		lbs.addPlace("p3", "China", "Hill Tower", 250001, 22.5403, 114.0603);
		Host.simulateFix(22.54, 114.06);
		Application app = RuntimeEnvironment.getApplication();
		// This handler plays the screen of the earlier start: both managers post to it, and the
		// loop below only looks at its queue.
		Handler earlier = new Handler(Looper.getMainLooper());
		VersionManager.getInstance().init(app, earlier);
		DataManager.getInstance().init(app, earlier);
		DataManager.getInstance().init();
		long end = System.currentTimeMillis() + 10000;
		// Sleeps rather than idling the main looper: hasMessages sees only queued messages, and
		// idling would dispatch 20001 before it is seen.
		while (!earlier.hasMessages(20001) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// Destroyed once the copy is done, so the screen sets up the data manager again, as a
		// later start would.
		DataManager.getInstance().destroy();
		// Kept in the camera field, so closeCamera tears this screen down after the test.
		camera = Robolectric.buildActivity(WatermarkCameraActivity.class).setup();
		WatermarkCameraActivity screen = camera.get();
		awaitPreview((PhotoModule) screen.cameraModule);
		end = System.currentTimeMillis() + 10000;
		// Waits for the screen's first pick of a watermark, which sets a template id.
		while (TextUtils.isEmpty(WatermarkDataManager.getInstance().getTemplateId()) && System.currentTimeMillis() < end) {
			idle();
		}
		return screen;
	}

	/** The element named keyName among the top elements of the watermark shown. */
	private static WaterMarkNode shownElement(String keyName) {
		// Looks only among the direct children of the root of the current watermark's cached DOM;
		// text elements match on keyName and image elements on keyname, and null comes back when
		// none matches.
		String sid = WatermarkDataManager.getInstance().getCurrentSid();
		for (WaterMarkNode node : MemoryCacheManager.getInstance().getWatermarkCache().getDom(sid).rootElement.getChildren()) {
			if (keyName.equals(node instanceof TextElement ? ((TextElement) node).keyName : ((ImageElement) node).keyname)) {
				return node;
			}
		}
		return null;
	}

	private static String shownText(String keyName) {
		return ((TextElement) shownElement(keyName)).textValue;
	}

	private ActivityController<WatermarkCameraActivity> camera;

	/** The camera closed, as it releases what it shares with the next screen (location, data). */
	@After
	public void closeCamera() {
		// Skips a test that never opened the watermark camera, and a screen already destroyed.
		if (camera != null && !camera.get().isDestroyed()) {
			camera.pause().stop().destroy();
		}
	}

	/**
	 * A shot on the watermark camera: the shutter, then the device's JPEG of a green 480x640
	 * picture; returns once the photo is on the screen (the done button shows).
	 */
	public static void shoot(WatermarkCameraActivity screen) throws Exception {
		// Mounts storage and waits for the preview first, so a call right after openAtTheFix or an
		// earlier shoot finds the device ready.
		mountStorage();
		PhotoModule module = (PhotoModule) screen.cameraModule;
		awaitPreview(module);
		screen.getShutterButton().performClick();
		// The shutter's posts run before the JPEG is delivered.
		ShadowLooper.idleMainLooper();
		ByteArrayOutputStream green = new ByteArrayOutputStream();
		Bitmap shot = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFF00FF00);
		// The green picture is encoded as a JPEG at quality 90, so the delivered bytes look like a
		// device's picture.
		shot.compress(Bitmap.CompressFormat.JPEG, 90, green);
		Host.deliverJpeg(module.cameraProxy.getCamera(), green.toByteArray());
		View done = screen.findViewById(com.tencent.mojime.R.id.done_button);
		long end = System.currentTimeMillis() + 10000;
		// Returns after ten seconds even if done never shows; the caller's next step then fails.
		while (done.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			idle();
		}
	}

	/** The external storage, mounted, with room for photos. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks in all, free and available, for the external storage directory.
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
		// Keeps waiting until the folder lists exactly one file not named tempExif: [tempExif.jpg]
		// or any two files still wait, and one merged photo stops the loop; ten seconds at most.
		while ((saved == null || saved.length != 1 || saved[0].startsWith("tempExif")) && System.currentTimeMillis() < end) {
			idle();
			saved = new File(Storage.DIRECTORY).list();
		}
		assertEquals(1, saved.length);
		// Decodes the single saved file, the merged photo, for pixel checks.
		return BitmapFactory.decodeFile(Storage.DIRECTORY + "/" + saved[0]);
	}

	/** Lets the main thread run what the camera's threads post to it. */
	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		// The 10 ms sleep gives the camera's threads time to post before the next idle.
		Thread.sleep(10);
	}
}
