/*
 * Holds one device's camera quirks in a singleton that getInstance creates lazily. Until the
 * setters run, every field has its Java default (false, 0 or null), except that
 * frontCameraEnabled, supportAutoFocus and zoomSupport start as true. Setters write single fields
 * with no checks. The getters serve camera code, often under names unlike the fields they read.
 * getPhotoRotateDegree and getFixedPreviewOrientation choose among the per-orientation and
 * per-system rotation fields using the running API level.
 */
package com.tencent.camera2;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * The camera quirks of this device, as CameraDeviceConfig reads them from its device tables or
 * from the preferences it saved. Unset quirks keep the plain behaviour of a typical device.
 */
public class CameraFeatureManager {
	/**
	 * Read from Build when the class loads. Both fields are public and not final, so other code
	 * can overwrite them.
	 */
	public static String model = Build.MODEL;

	public static String device = Build.DEVICE;

	private static CameraFeatureManager instance;

	/**
	 * Per-orientation adjustments, 0 until a setter stores one.
	 */
	private int adjustOrientation0;
	private int adjustOrientation180;
	private int adjustOrientation270;
	private int adjustOrientation90;
	/**
	 * Back photo turns. "23" values apply below API 14 and "40" values from API 14. The suffix is
	 * the rounded device orientation. getPhotoRotateDegree picks one of these.
	 */
	private int backPhotoRotateDegree23_0;
	private int backPhotoRotateDegree23_180;
	private int backPhotoRotateDegree23_270;
	private int backPhotoRotateDegree23_90;
	private int backPhotoRotateDegree40_0;
	private int backPhotoRotateDegree40_180;
	private int backPhotoRotateDegree40_270;
	private int backPhotoRotateDegree40_90;
	private boolean blueScreen;
	private boolean cancelAutoFocusAfterTaptoFocus;
	private boolean clearPreviewCallback;
	private boolean closeAutoFocusBeforeRelease;
	private boolean closeFrontFilter;
	private boolean delayDisplayGSLView;
	private String deviceType;
	private boolean disenableCancelAutoFocus;
	private boolean enabledTouchPictureTips;
	private boolean equalPicAndPreviewSize;
	private boolean forceAreaFocus;
	private boolean frontCameraAdjustMe860_22;
	private boolean frontCameraCloseFlash;
	/**
	 * Defaults to true. isCameraSwitchSupported also needs noFrontCamera to be false.
	 */
	private boolean frontCameraEnabled = true;
	private boolean frontCameraPreviewRotate90;
	private boolean frontCameraReverseOritationWithFilter;
	private boolean frontNeedFlip;
	/**
	 * Front camera counterparts of the back photo turns above, chosen the same way.
	 */
	private int frontPhotoRotateDegree23_0;
	private int frontPhotoRotateDegree23_180;
	private int frontPhotoRotateDegree23_270;
	private int frontPhotoRotateDegree23_90;
	private int frontPhotoRotateDegree40_0;
	private int frontPhotoRotateDegree40_180;
	private int frontPhotoRotateDegree40_270;
	private int frontPhotoRotateDegree40_90;
	/**
	 * Returned by getFixedPreviewOrientation for the front camera below API 14 only.
	 */
	private int frontPreviewOrientation23;
	private String frontPreviewSize;
	private boolean gpuWorkaroundForTU880;
	private boolean highCapabilityGPU;
	private String ignorePicSize;
	private boolean moto22SupportFrontCamera;
	private boolean needResetSound;
	private boolean noFrontCamera;
	private boolean notUseSurfaceTexture;
	private boolean partMatch;
	private int previewOrientation23;
	private boolean puzzleSizeAdjust;
	private boolean restrictPreviewData;
	private boolean s3Focus;
	private boolean startPreviewSync;
	/**
	 * Starts true, so auto focus counts as supported until a device entry turns it off.
	 */
	private boolean supportAutoFocus = true;
	private boolean unsupportGles20;
	private boolean useCPUDecodeYUV;
	private boolean useCopySurfaceTexture;
	private boolean useCpuAddFrame;
	private boolean useEpsilon;
	private boolean useLargePreviewDiff;
	private boolean useMediaSound;
	private boolean useOriginalCamera;
	private boolean useRingSound;
	private boolean useSystemSound;
	/**
	 * Starts true, so zoom is enabled unless a device entry turns it off.
	 */
	private boolean zoomSupport = true;
	/**
	 * Drives both getDecodeConfig and getDecodeSampleSize.
	 */
	private boolean lowStorage;
	private boolean weakGpu;

	/**
	 * Creates an empty manager with no loading of its own, so the values are defaults until the
	 * loader calls the setters.
	 */
	public static synchronized CameraFeatureManager getInstance() {
		if (instance == null) {
			instance = new CameraFeatureManager();
		}
		return instance;
	}

	/**
	 * The setters below each overwrite one field. Degrees are stored as given, without being
	 * reduced to 0-359.
	 */
	public void setAdjustOrientation0(int adjustOrientation0) {
		this.adjustOrientation0 = adjustOrientation0;
	}

	public void setAdjustOrientation180(int adjustOrientation180) {
		this.adjustOrientation180 = adjustOrientation180;
	}

	public void setAdjustOrientation270(int adjustOrientation270) {
		this.adjustOrientation270 = adjustOrientation270;
	}

	public void setAdjustOrientation90(int adjustOrientation90) {
		this.adjustOrientation90 = adjustOrientation90;
	}

	public void setBackPhotoRotateDegree23_0(int backPhotoRotateDegree23_0) {
		this.backPhotoRotateDegree23_0 = backPhotoRotateDegree23_0;
	}

	public void setBackPhotoRotateDegree23_180(int backPhotoRotateDegree23_180) {
		this.backPhotoRotateDegree23_180 = backPhotoRotateDegree23_180;
	}

	public void setBackPhotoRotateDegree23_270(int backPhotoRotateDegree23_270) {
		this.backPhotoRotateDegree23_270 = backPhotoRotateDegree23_270;
	}

	public void setBackPhotoRotateDegree23_90(int backPhotoRotateDegree23_90) {
		this.backPhotoRotateDegree23_90 = backPhotoRotateDegree23_90;
	}

	public void setBackPhotoRotateDegree40_0(int backPhotoRotateDegree40_0) {
		this.backPhotoRotateDegree40_0 = backPhotoRotateDegree40_0;
	}

	public void setBackPhotoRotateDegree40_180(int backPhotoRotateDegree40_180) {
		this.backPhotoRotateDegree40_180 = backPhotoRotateDegree40_180;
	}

	public void setBackPhotoRotateDegree40_270(int backPhotoRotateDegree40_270) {
		this.backPhotoRotateDegree40_270 = backPhotoRotateDegree40_270;
	}

	public void setBackPhotoRotateDegree40_90(int backPhotoRotateDegree40_90) {
		this.backPhotoRotateDegree40_90 = backPhotoRotateDegree40_90;
	}

	public void setBlueScreen(boolean blueScreen) {
		this.blueScreen = blueScreen;
	}

	public void setCancelAutoFocusAfterTaptoFocus(boolean cancelAutoFocusAfterTaptoFocus) {
		this.cancelAutoFocusAfterTaptoFocus = cancelAutoFocusAfterTaptoFocus;
	}

	public void setClearPreviewCallback(boolean clearPreviewCallback) {
		this.clearPreviewCallback = clearPreviewCallback;
	}

	public void setCloseAutoFocusBeforeRelease(boolean closeAutoFocusBeforeRelease) {
		this.closeAutoFocusBeforeRelease = closeAutoFocusBeforeRelease;
	}

	public void setCloseFrontFilter(boolean closeFrontFilter) {
		this.closeFrontFilter = closeFrontFilter;
	}

	public void setDelayDisplayGSLView(boolean delayDisplayGSLView) {
		this.delayDisplayGSLView = delayDisplayGSLView;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDisenableCancelAutoFocus(boolean disenableCancelAutoFocus) {
		this.disenableCancelAutoFocus = disenableCancelAutoFocus;
	}

	public void setEnabledTouchPictureTips(boolean enabledTouchPictureTips) {
		this.enabledTouchPictureTips = enabledTouchPictureTips;
	}

	public void setEqualPicAndPreviewSize(boolean equalPicAndPreviewSize) {
		this.equalPicAndPreviewSize = equalPicAndPreviewSize;
	}

	public void setForceAreaFocus(boolean forceAreaFocus) {
		this.forceAreaFocus = forceAreaFocus;
	}

	public void setFrontCameraAdjustMe860_22(boolean frontCameraAdjustMe860_22) {
		this.frontCameraAdjustMe860_22 = frontCameraAdjustMe860_22;
	}

	public void setFrontCameraCloseFlash(boolean frontCameraCloseFlash) {
		this.frontCameraCloseFlash = frontCameraCloseFlash;
	}

	public void setFrontCameraEnabled(boolean frontCameraEnabled) {
		this.frontCameraEnabled = frontCameraEnabled;
	}

	public void setFrontCameraPreviewRotate90(boolean frontCameraPreviewRotate90) {
		this.frontCameraPreviewRotate90 = frontCameraPreviewRotate90;
	}

	public void setFrontCameraReverseOritationWithFilter(boolean frontCameraReverseOritationWithFilter) {
		this.frontCameraReverseOritationWithFilter = frontCameraReverseOritationWithFilter;
	}

	public void setFrontNeedFlip(boolean frontNeedFlip) {
		this.frontNeedFlip = frontNeedFlip;
	}

	public void setFrontPhotoRotateDegree23_0(int frontPhotoRotateDegree23_0) {
		this.frontPhotoRotateDegree23_0 = frontPhotoRotateDegree23_0;
	}

	public void setFrontPhotoRotateDegree23_180(int frontPhotoRotateDegree23_180) {
		this.frontPhotoRotateDegree23_180 = frontPhotoRotateDegree23_180;
	}

	public void setFrontPhotoRotateDegree23_270(int frontPhotoRotateDegree23_270) {
		this.frontPhotoRotateDegree23_270 = frontPhotoRotateDegree23_270;
	}

	public void setFrontPhotoRotateDegree23_90(int frontPhotoRotateDegree23_90) {
		this.frontPhotoRotateDegree23_90 = frontPhotoRotateDegree23_90;
	}

	public void setFrontPhotoRotateDegree40_0(int frontPhotoRotateDegree40_0) {
		this.frontPhotoRotateDegree40_0 = frontPhotoRotateDegree40_0;
	}

	public void setFrontPhotoRotateDegree40_180(int frontPhotoRotateDegree40_180) {
		this.frontPhotoRotateDegree40_180 = frontPhotoRotateDegree40_180;
	}

	public void setFrontPhotoRotateDegree40_270(int frontPhotoRotateDegree40_270) {
		this.frontPhotoRotateDegree40_270 = frontPhotoRotateDegree40_270;
	}

	public void setFrontPhotoRotateDegree40_90(int frontPhotoRotateDegree40_90) {
		this.frontPhotoRotateDegree40_90 = frontPhotoRotateDegree40_90;
	}

	public void setFrontPreviewOrientation23(int frontPreviewOrientation23) {
		this.frontPreviewOrientation23 = frontPreviewOrientation23;
	}

	public void setFrontPreviewSize(String frontPreviewSize) {
		this.frontPreviewSize = frontPreviewSize;
	}

	public void setGpuWorkaroundForTU880(boolean gpuWorkaroundForTU880) {
		this.gpuWorkaroundForTU880 = gpuWorkaroundForTU880;
	}

	public void setHighCapabilityGPU(boolean highCapabilityGPU) {
		this.highCapabilityGPU = highCapabilityGPU;
	}

	public void setIgnorePicSize(String ignorePicSize) {
		this.ignorePicSize = ignorePicSize;
	}

	public void setMoto22SupportFrontCamera(boolean moto22SupportFrontCamera) {
		this.moto22SupportFrontCamera = moto22SupportFrontCamera;
	}

	public void setNeedResetSound(boolean needResetSound) {
		this.needResetSound = needResetSound;
	}

	public void setNoFrontCamera(boolean noFrontCamera) {
		this.noFrontCamera = noFrontCamera;
	}

	public void setNotUseSurfaceTexture(boolean notUseSurfaceTexture) {
		this.notUseSurfaceTexture = notUseSurfaceTexture;
	}

	public void setPartMatch(boolean partMatch) {
		this.partMatch = partMatch;
	}

	public void setPreviewOrientation23(int previewOrientation23) {
		this.previewOrientation23 = previewOrientation23;
	}

	public void setPuzzleSizeAdjust(boolean puzzleSizeAdjust) {
		this.puzzleSizeAdjust = puzzleSizeAdjust;
	}

	public void setRestrictPreviewData(boolean restrictPreviewData) {
		this.restrictPreviewData = restrictPreviewData;
	}

	public void setS3Focus(boolean s3Focus) {
		this.s3Focus = s3Focus;
	}

	public void setStartPreviewSync(boolean startPreviewSync) {
		this.startPreviewSync = startPreviewSync;
	}

	public void setSupportAutoFocus(boolean supportAutoFocus) {
		this.supportAutoFocus = supportAutoFocus;
	}

	public void setUnsupportGles20(boolean unsupportGles20) {
		this.unsupportGles20 = unsupportGles20;
	}

	public void setUseCPUDecodeYUV(boolean useCPUDecodeYUV) {
		this.useCPUDecodeYUV = useCPUDecodeYUV;
	}

	public void setUseCopySurfaceTexture(boolean useCopySurfaceTexture) {
		this.useCopySurfaceTexture = useCopySurfaceTexture;
	}

	public void setUseCpuAddFrame(boolean useCpuAddFrame) {
		this.useCpuAddFrame = useCpuAddFrame;
	}

	public void setUseEpsilon(boolean useEpsilon) {
		this.useEpsilon = useEpsilon;
	}

	public void setUseLargePreviewDiff(boolean useLargePreviewDiff) {
		this.useLargePreviewDiff = useLargePreviewDiff;
	}

	public void setUseMediaSound(boolean useMediaSound) {
		this.useMediaSound = useMediaSound;
	}

	public void setUseOriginalCamera(boolean useOriginalCamera) {
		this.useOriginalCamera = useOriginalCamera;
	}

	public void setUseRingSound(boolean useRingSound) {
		this.useRingSound = useRingSound;
	}

	public void setUseSystemSound(boolean useSystemSound) {
		this.useSystemSound = useSystemSound;
	}

	public void setZoomSupport(boolean zoomSupport) {
		this.zoomSupport = zoomSupport;
	}

	public void setLowStorage(boolean lowStorage) {
		this.lowStorage = lowStorage;
	}

	public void setWeakGpu(boolean weakGpu) {
		this.weakGpu = weakGpu;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public boolean isPartMatch() {
		return partMatch;
	}

	public boolean isCloseFrontFilter() {
		return closeFrontFilter;
	}

	/**
	 * Reads restrictPreviewData.
	 */
	public boolean isRestrictedMode() {
		return restrictPreviewData;
	}

	public boolean isAutoFocusSupported() {
		return supportAutoFocus;
	}

	public boolean isZoomEnabled() {
		return zoomSupport;
	}

	/**
	 * Reads equalPicAndPreviewSize.
	 */
	public boolean needsSameWidthPictureSize() {
		return equalPicAndPreviewSize;
	}

	/**
	 * Reads forceAreaFocus.
	 */
	public boolean forceFocusAreas() {
		return forceAreaFocus;
	}

	/**
	 * Reads closeAutoFocusBeforeRelease.
	 */
	public boolean needsCancelFocusOnRelease() {
		return closeAutoFocusBeforeRelease;
	}

	/**
	 * Reads delayDisplayGSLView.
	 */
	public boolean needsDelayedPreview() {
		return delayDisplayGSLView;
	}

	/**
	 * Reads frontCameraCloseFlash and does not check which camera is open.
	 */
	public boolean isFlashDisabled() {
		return frontCameraCloseFlash;
	}

	public String getFrontPreviewSize() {
		return frontPreviewSize;
	}

	/**
	 * The preview is started once the preview surface is ready rather than at once.
	 */
	public boolean useDeferredPreview() {
		// Reads startPreviewSync.
		return startPreviewSync;
	}

	/**
	 * A device whose preview shows a blue screen gives frames that cannot be shown at once.
	 */
	public boolean isPreviewReliable() {
		// Inverted: a device flagged with blueScreen reports false.
		return !blueScreen;
	}

	/**
	 * A GPU known to be strong needs no check of its name.
	 */
	public boolean shouldDetectGpu() {
		// Inverted: true unless highCapabilityGPU is set.
		return !highCapabilityGPU;
	}

	/**
	 * A device set to the original camera keeps the older photo module.
	 */
	public boolean isNewCameraModuleDisabled() {
		// Reads useOriginalCamera.
		return useOriginalCamera;
	}

	public boolean isCameraSwitchSupported() {
		// Both conditions must hold, so either a disabled front camera or a device marked as
		// having none gives false.
		return frontCameraEnabled && !noFrontCamera;
	}

	/**
	 * No device table entry turns the altitude tag off.
	 */
	public boolean isAltitudeEnabled() {
		return true;
	}

	/**
	 * Low-storage devices decode photos with two bytes a pixel.
	 */
	public Bitmap.Config getDecodeConfig() {
		// RGB_565 uses two bytes per pixel and ARGB_8888 uses four, so low-storage devices halve a
		// decoded photo's memory.
		return lowStorage ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
	}

	/**
	 * Low-storage devices decode photos in compact form.
	 */
	public boolean getDecodeSampleSize() {
		// Despite its name this returns a boolean, true only for low-storage devices.
		return lowStorage;
	}
	/**
	 * The preview orientation set for older systems (2.3), for the front or back camera; 0 when
	 * none is set or on newer systems.
	 */
	public int getFixedPreviewOrientation(boolean front) {
		// API 14 is Android 4.0. From there on no fixed orientation applies.
		if (Build.VERSION.SDK_INT >= 14) {
			return 0;
		}
		return front ? frontPreviewOrientation23 : previewOrientation23;
	}

	/**
	 * The extra turn this device's photos need, by camera, by system (4.0 and later, or 2.3) and
	 * by the device orientation rounded to 0, 90, 180 or 270.
	 */
	public int getPhotoRotateDegree(boolean front, int orientation) {
		boolean v40 = Build.VERSION.SDK_INT >= 14;
		// Rounds to the nearest quarter turn for orientations 0-359. Example: 100 gives 145 / 90 =
		// 1, so 90. 330 gives 375 / 90 = 4, and 4 % 4 = 0, so 0.
		switch (((orientation + 45) / 90 % 4) * 90) {
			case 90:
				return front ? (v40 ? frontPhotoRotateDegree40_90 : frontPhotoRotateDegree23_90)
						: (v40 ? backPhotoRotateDegree40_90 : backPhotoRotateDegree23_90);
			case 180:
				return front ? (v40 ? frontPhotoRotateDegree40_180 : frontPhotoRotateDegree23_180)
						: (v40 ? backPhotoRotateDegree40_180 : backPhotoRotateDegree23_180);
			case 270:
				return front ? (v40 ? frontPhotoRotateDegree40_270 : frontPhotoRotateDegree23_270)
						: (v40 ? backPhotoRotateDegree40_270 : backPhotoRotateDegree23_270);
			// Covers a rounded orientation of 0.
			default:
				return front ? (v40 ? frontPhotoRotateDegree40_0 : frontPhotoRotateDegree23_0)
						: (v40 ? backPhotoRotateDegree40_0 : backPhotoRotateDegree23_0);
		}
	}
}
