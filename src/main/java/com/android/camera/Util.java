package com.android.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.android.camera_sdk.CameraDeviceManager;
import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.ExifUtil;
import com.tencent.camera2.CameraFeatureManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera helpers: orientations, camera capabilities, JPEG rotation and EXIF, picture names and
 * notices of new pictures.
 */
public class Util {
	public static final String EXTRA_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";

	/**
	 * The device orientation must pass the middle between two right angles by this many degrees
	 * before the rounded orientation changes.
	 */
	private static final int ORIENTATION_HYSTERESIS = 5;

	private static final int JPEG_QUALITY = 95;

	private static float pixelDensity = 1;

	private static long lastJpegDate;

	private static int sameSecondCount;

	public static class BitmapSize {
		public int width;

		public int height;
	}

	public static void initialize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		pixelDensity = metrics.density;
	}

	public static int dpToPixel(int dp) {
		return Math.round(pixelDensity * dp);
	}

	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Opens the camera through the device manager, which keeps at most one camera open.
	 */
	public static CameraHolder.CameraProxy openCamera(Activity activity, int cameraId)
			throws CameraHardwareException {
		return CameraDeviceManager.getInstance().open(cameraId);
	}

	public static void showErrorAndFinish(final Activity activity, int msgId) {
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
		new AlertDialog.Builder(activity).setCancelable(false).setMessage(msgId)
				.setNeutralButton(android.R.string.ok, buttonListener).show();
	}

	/**
	 * The camera id the calling intent asks for by facing; -1 when it asks for none or the device
	 * has no such camera.
	 */
	public static int getIntentCameraId(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(EXTRA_CAMERA_FACING)) {
			return -1;
		}
		int facing = intent.getIntExtra(EXTRA_CAMERA_FACING, -1);
		CameraDeviceManager manager = CameraDeviceManager.getInstance();
		if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return manager.getFrontCameraId();
		}
		if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			return manager.getBackCameraId();
		}
		return -1;
	}

	public static boolean isFrontCamera(int cameraId) {
		return cameraId != -1 && cameraId == CameraDeviceManager.getInstance().getFrontCameraId();
	}

	public static int getDisplayRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * The turn that makes the preview upright on a display turned by the given degrees; a front
	 * camera's preview is mirrored, so its turn is taken the other way.
	 */
	public static int getDisplayOrientation(int degrees, int cameraId) {
		Camera.CameraInfo info = CameraDeviceManager.getInstance().getCameraInfos()[cameraId];
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			int result = (info.orientation + degrees) % 360;
			return (360 - result) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * A preview orientation this device's table fixes for the camera; 0 when none.
	 */
	public static int getFixedDisplayOrientation(int cameraId) {
		return CameraFeatureManager.getInstance().getFixedPreviewOrientation(isFrontCamera(cameraId));
	}

	/**
	 * The rotation the camera writes into a picture taken at the given device orientation.
	 */
	public static int getJpegRotation(int cameraId, int orientation) {
		Camera.CameraInfo info = CameraDeviceManager.getInstance().getCameraInfos()[cameraId];
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return info.orientation;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation - orientation + 360) % 360;
		}
		return (info.orientation + orientation) % 360;
	}

	/**
	 * The turn still to give a picture in software, which some devices need beyond what the
	 * camera writes.
	 */
	public static int getRotationToApply(int cameraId, int orientation) {
		return CameraFeatureManager.getInstance().getPhotoRotateDegree(isFrontCamera(cameraId), orientation);
	}

	/**
	 * Rounds the device orientation to a right angle. Near the middle between two angles the last
	 * result is kept, so the screen does not flip back and forth.
	 */
	public static int roundOrientation(int orientation, int orientationHistory) {
		boolean changeOrientation;
		if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
			changeOrientation = true;
		} else {
			int dist = Math.abs(orientation - orientationHistory);
			dist = Math.min(dist, 360 - dist);
			changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
		}
		if (changeOrientation) {
			return ((orientation + 45) / 90 * 90) % 360;
		}
		return orientationHistory;
	}

	public static boolean isSupported(String value, List<String> supported) {
		return supported != null && supported.indexOf(value) >= 0;
	}

	public static boolean isFocusAreaSupported(Camera.Parameters params) {
		return params.getMaxNumFocusAreas() > 0
				&& isSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
	}

	public static boolean isMeteringAreaSupported(Camera.Parameters params) {
		return params.getMaxNumMeteringAreas() > 0;
	}

	public static boolean isAutoExposureLockSupported(Camera.Parameters params) {
		return params.isAutoExposureLockSupported();
	}

	public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters params) {
		return params.isAutoWhiteBalanceLockSupported();
	}

	public static boolean isHdrSupported(Camera.Parameters params) {
		return isSupported(Camera.Parameters.SCENE_MODE_HDR, params.getSupportedSceneModes());
	}

	/**
	 * The supported preview size closest to the target shape (within 0.001) whose height is
	 * nearest the screen's short side; when no size has the shape, the one nearest in height.
	 */
	public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
		if (sizes == null) {
			return null;
		}
		if (targetRatio < 1) {
			targetRatio = 1 / targetRatio;
		}
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int targetHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		Camera.Size optimal = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > 0.001) {
				continue;
			}
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimal = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		if (optimal == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimal = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimal;
	}

	/**
	 * IMG_yyyyMMdd_HHmmss; a second picture in the same second gets _1, the next _2, and so on.
	 */
	public static synchronized String createJpegName(long dateTaken) {
		String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(dateTaken));
		long second = dateTaken / 1000;
		if (second == lastJpegDate) {
			sameSecondCount++;
			return name + "_" + sameSecondCount;
		}
		lastJpegDate = second;
		sameSecondCount = 0;
		return name;
	}

	public static void broadcastNewPicture(Context context, Uri uri) {
		context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
		context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
	}

	public static void scanFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * Turns the picture clockwise by the degrees and encodes it again; null when it cannot be
	 * decoded or there is no memory for it.
	 */
	public static byte[] rotateJpeg(byte[] jpeg, int degrees) {
		try {
			Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			if (source == null) {
				return null;
			}
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees);
			Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			rotated.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			if (rotated != source) {
				rotated.recycle();
			}
			source.recycle();
			return out.toByteArray();
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Writes the altitude in metres into the picture's GPS tags; null when the EXIF cannot be
	 * rewritten.
	 */
	public static byte[] writeAltitude(byte[] jpeg, double altitude) {
		File file = null;
		try {
			file = File.createTempFile("altitude", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			out.write(jpeg);
			out.close();
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(altitude) * 100) + "/100");
			exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude < 0 ? "1" : "0");
			exif.saveAttributes();
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * The clockwise turn the EXIF orientation of a picture file asks for; 0 when it has none.
	 */
	public static int getExifOrientation(String path) {
		try {
			return ExifUtil.degrees(new ExifInterface(path)
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * A picture file decoded at most 2048 pixels on its long side, turned upright by its EXIF
	 * orientation when asked; null when it cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path, boolean upright) {
		BitmapSize size = getBitmapSize(path);
		if (size == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (Math.max(size.width, size.height) / options.inSampleSize > 2048) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
		int degrees = upright ? getExifOrientation(path) : 0;
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Writes the bitmap as a JPEG named after the name in the app's temporary folder and returns
	 * its path.
	 */
	public static String saveBitmap(String name, Bitmap bitmap) throws IOException {
		File file = new File(System.getProperty("java.io.tmpdir"), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} finally {
			closeSilently(out);
		}
		return file.getAbsolutePath();
	}

	/**
	 * The size of a picture file without decoding its pixels; null when it is not a picture.
	 */
	public static BitmapSize getBitmapSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		BitmapSize size = new BitmapSize();
		size.width = options.outWidth;
		size.height = options.outHeight;
		return size;
	}

	/**
	 * The text after the last dot of the file name, as written; null when there is none.
	 */
	public static String getFileExtension(String path) {
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return null;
		}
		return path.substring(dot + 1);
	}
}
